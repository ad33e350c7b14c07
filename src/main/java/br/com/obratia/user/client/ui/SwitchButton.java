package br.com.obratia.user.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.LabelElement;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasValue;

/** 
 * Um widget back by checkbox que replica um boom switch button. Implementa {@link HasValue<Boolean>}
 * para ser usado com um bind de um UiObject ou manualmente.
 * <pre>
 * <code>
 * switch1.addValueChangeHandler(new ValueChangeHandler&lt;Boolean&gt;() {
 * 	
 * 	&#64;Override
 * 	public void onValueChange(ValueChangeEvent&lt;Boolean&gt; event) {
 * 		ship.setRattoDiong(event.getValue());
 * 	}
 * });
 * 
 * switch1.setValue(ship.isRattoDiong());
 * switch1.setValue(ship.isAerowingDrive(), true);
 * </code>
 * </pre>
 * 
 * Css
 * 
 * <pre>
 * <code>
 * .switchbutton {
 * 	float: right;
 * 	position: relative;
 * 	width: 50px;
 * 	height: 22px;
 * 	padding: 0;
 * 	margin: 0;
 * 	cursor: pointer;
 * }
 * 
 * .switchbutton-checkbox {
 * 	display: none;
 * }
 * 
 * .switchbutton-label {
 * 	display: block;
 * 	background-color: #999999;
 * 	background-image: -webkit-linear-gradient(top, #c9c9c9, #999999);
 * 	background-image: -moz-linear-gradient(top, #c9c9c9, #999999);
 * 	background-image: -o-linear-gradient(top, #c9c9c9, #999999);
 * 	background-image: linear-gradient(to bottom, #c9c9c9, #999999);
 * 	background-repeat: repeat-x;
 * 	border-radius: 3px;
 * 	margin-left: 8px;
 * 	width: 34px;
 * 	height: 16px;
 * }
 * 
 * .switchbutton-switch {
 * 	width: 26px;
 * 	height: 16px;
 * 	border-radius: 3px;
 * 	border: 1px solid #737373;
 * 	background: #f2f2f2;
 * 	background-image: -webkit-linear-gradient(top, #ffffff, #cccccc);
 * 	background-image: -moz-linear-gradient(top, #ffffff, #cccccc);
 * 	background-image: -o-linear-gradient(top, #ffffff, #cccccc);
 * 	background-image: linear-gradient(to bottom, #ffffff, #cccccc);
 * 	background-repeat: repeat-x;
 * 	top: 0px;
 * 	position: absolute;
 * 	box-shadow: 1px 1px 1px #cccccc;
 * }
 * 
 * .switchbutton-checkbox:checked ~ .switchbutton-label {
 * 	background: #72d672;
 * 	background-image: -webkit-linear-gradient(top, #96f296, #4bc04b);
 * 	background-image: -moz-linear-gradient(top, #96f296, #4bc04b);
 * 	background-image: -o-linear-gradient(top, #96f296, #4bc04b);
 * 	background-image: linear-gradient(to bottom, #96f296, #4bc04b);
 * 	background-repeat: repeat-x;
 * }
 * 
 * .switchbutton-checkbox:checked ~ .switchbutton-label .switchbutton-switch {
 * 	left: 10px;
 * 	border-color: #6b9b6b;
 * 	box-shadow: -1px 1px 1px #a7db42;
 * }
 * 
 * .switchbutton-label:active .switchbutton-switch {
 * 	width: 26px;
 * }
 * </code>
 * </pre>
 * 
 */

public class SwitchButton extends Composite implements HasValue<Boolean> {

	/**
	 * Outer element that gets the "switchbutton" class; the checkbox and its label are added as
	 * raw DOM elements, not as child widgets.
	 */
	private FlowPanel switchPanel = new FlowPanel();

	/**
	 * Raw input element, not a widget, so its events are wired up by hand in the constructor and
	 * in onLoad.
	 */
	private InputElement checkBox;

	public SwitchButton() {
		switchPanel.setStyleName("switchbutton");
		// Each instance needs its own id because the label's "for" attribute below points to it.
		// Clicking the label then toggles the checkbox, which the CSS hides.
		String uid = DOM.createUniqueId();
		checkBox = Document.get().createCheckInputElement();
		checkBox.setId(uid);
		checkBox.setName("switchbutton");
		checkBox.setClassName("switchbutton-checkbox");
		// The checkbox is not a widget, so the change event has to be enabled on it directly or
		// onBrowserEvent never sees it.
		Event.sinkEvents(checkBox, Event.ONCHANGE);
		switchPanel.getElement().appendChild(checkBox);

		LabelElement label = Document.get().createLabelElement();
		label.setClassName("switchbutton-label");
		label.setAttribute("for", uid);
		Element innerDiv = Document.get().createElement("div");
		innerDiv.setClassName("switchbutton-inner");
		label.appendChild(innerDiv);
		Element switchDiv = Document.get().createElement("div");
		switchDiv.setClassName("switchbutton-switch");
		label.appendChild(switchDiv);

		switchPanel.getElement().appendChild(label);

		initWidget(switchPanel);

	}

	@Override
	protected void onLoad() {
		// Makes this widget the listener for the inner checkbox element. Composite only wires up
		// its own root element, so without this the checkbox's change events are lost.
		setEventListener(this.checkBox, this);
	}

	@Override
	public void onBrowserEvent(Event event) {
		super.onBrowserEvent(event);
		// Only change events fire ValueChangeEvent. getValue reads the state after the browser has
		// already toggled the box.
		if ("change".equals(event.getType())) {

			ValueChangeEvent.fire(this, getValue());

		}
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	@Override
	public Boolean getValue() {
		// Attached, the live checked state reflects user clicks. Detached, the default state is
		// read; setValue writes both, so either one holds the last value set.
		if (isAttached()) {
			return this.checkBox.isChecked();
		}

		return this.checkBox.isDefaultChecked();
	}

	@Override
	public void setValue(Boolean value) {
		this.setValue(value, false);
	}

	@Override
	public void setValue(Boolean value, boolean fireEvents) {

		// Null is stored as unchecked.
		if (value == null) {
			value = Boolean.FALSE;
		}

		// Read before writing, so that setting an unchanged value fires no event even when
		// fireEvents is true.
		Boolean oldValue = getValue();

		this.checkBox.setChecked(value);
		this.checkBox.setDefaultChecked(value);

		if (value.equals(oldValue)) {
			return;
		}

		if (fireEvents) {
			ValueChangeEvent.fire(this, value);
		}

	}

	private com.google.gwt.user.client.Element asOld(Element elem) {
		// Only a type cast, no conversion; DOM.setEventListener takes the older
		// user.client.Element type.
		com.google.gwt.user.client.Element oldSchool = (com.google.gwt.user.client.Element) elem.cast();
		return oldSchool;
	}

	private void setEventListener(Element e, EventListener listener) {
		DOM.setEventListener(asOld(e), listener);
	}

}
