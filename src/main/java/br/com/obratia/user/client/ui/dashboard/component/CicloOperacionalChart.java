/*
 * Draws an interactive operating-cycle chart of five horizontal bars: PME, PMRV, their sum CO,
 * PMPC, and CF = CO - PMPC. Each bar's width is a percentage of the larger of CO and PMPC. The
 * PME, PMRV and PMPC bars each carry a slider. Mouse or touch handlers route through dragStart,
 * dragMove and dragEnd, which keep a live day count in the moved* fields and rewrite the labels
 * while the pointer moves. On release, refresh() commits those counts into the shared
 * CicloOperacionalData, recomputes CO and CF, resizes the bars, sets the title and hands the data
 * to the change handler; refresh(data) pushes values in without calling that handler.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.dashboard.component.CicloOperacionalSimulador.CicloOperacionalData;
import br.com.obratia.user.client.ui.popup.ToolTipManager;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.UserAgentUtils;

import com.google.gwt.dom.client.Style;
import com.google.gwt.dom.client.Touch;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.DomEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.dom.client.TouchCancelEvent;
import com.google.gwt.event.dom.client.TouchCancelHandler;
import com.google.gwt.event.dom.client.TouchEndEvent;
import com.google.gwt.event.dom.client.TouchEndHandler;
import com.google.gwt.event.dom.client.TouchEvent;
import com.google.gwt.event.dom.client.TouchMoveEvent;
import com.google.gwt.event.dom.client.TouchMoveHandler;
import com.google.gwt.event.dom.client.TouchStartEvent;
import com.google.gwt.event.dom.client.TouchStartHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

public class CicloOperacionalChart extends FlowPanel {
	private FlowPanel barraCO;
	private FlowPanel barraPME;
	private FlowPanel barraPMRV;
	private FlowPanel barraPMPC;
	private FlowPanel barraCF;
	
	private HTML sliderPME;
	private HTML sliderPMRV;
	private HTML sliderPMPC;
	
	/**
	 * Shared by all three sliders, so only one drag can run at a time; dragStart enforces this by
	 * starting only when no element holds the mouse capture.
	 */
	private boolean dragging;
	private int dragStartX;
	
	private Label labelCO;
	private Label labelPME;
	private Label labelPMRV;
	private Label labelPMPC;
	private Label labelCF;

	/**
	 * Live day counts shown by the labels during a drag. They start at 10, which the constructor's
	 * refresh() copies into dp, so a new chart shows PME 10, PMRV 10, PMPC 10, CO 20 and CF 10.
	 */
	private int movedPME = 10;
	private int movedPMRV = 10;
	private int movedPMPC = 10;
	
	private HTML title;
	
	/**
	 * Only onSuccess is ever called, from refresh() with dp. It is null while the constructor
	 * runs, so the first refresh notifies nobody.
	 */
	private AsyncCallback<CicloOperacionalData> changeHandler;
	
	/**
	 * Holds the committed values. dragMove takes dp.pme, dp.pmrv or dp.pmpc as its reference for
	 * the whole drag, so each drag result is measured from the value at drag start rather than
	 * accumulated move by move.
	 */
	private CicloOperacionalData dp = new CicloOperacionalData();

	/**
	 * Bars must exist before sliders and tooltips, because both attach to them; the title must
	 * exist before refresh() sets its text.
	 */
	public CicloOperacionalChart() {
		createBarras();
		createSliders();
		createChartTitle();
		createToolTips();
		
		add(title);
		add(barraCO);	
		add(barraPME);
		add(barraPMRV);
		add(barraPMPC);
		add(barraCF);
		
		refresh();
	}

	private void createToolTips() {
		// On mobile a tap on a bar shows its tooltip through a click handler. Otherwise the same
		// five texts are registered with ToolTipManager.addToolTip.
		if (UserAgentUtils.isMobile()) {
			barraCO.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ToolTipManager.showToolTip("Ciclo Operacional = PME + PMRV", barraCO);
				}
			}, ClickEvent.getType());
			
			
			barraPME.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ToolTipManager.showToolTip("Prazo Médio de Estocagem", barraPME);
				}
			}, ClickEvent.getType());
			
			barraPMRV.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ToolTipManager.showToolTip("Prazo Médio de Recebimento de Vendas", barraPMRV);
				}
			}, ClickEvent.getType());
			
			barraPMPC.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ToolTipManager.showToolTip("Prazo Médio de Pagamento de Compras", barraPMPC);
				}
			}, ClickEvent.getType());
			
			
			barraCF.addDomHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					ToolTipManager.showToolTip("Ciclo Financeiro = Ciclo Operacional - PMPC", barraCF);
				}
			}, ClickEvent.getType());
		
			FastClickUtil.enableFastClick(barraCO);
			FastClickUtil.enableFastClick(barraPME);
			FastClickUtil.enableFastClick(barraPMRV);
			FastClickUtil.enableFastClick(barraPMPC);
			FastClickUtil.enableFastClick(barraCF);
		} else {
			ToolTipManager.addToolTip("Ciclo Operacional = PME + PMRV", barraCO);
			ToolTipManager.addToolTip("Prazo Médio de Estocagem", barraPME);
			ToolTipManager.addToolTip("Prazo Médio de Recebimento de Vendas", barraPMRV);
			ToolTipManager.addToolTip("Prazo Médio de Pagamento de Compras", barraPMPC);
			ToolTipManager.addToolTip("Ciclo Financeiro = Ciclo Operacional - PMPC", barraCF);
		}
	}

	private void createChartTitle() {
		title = new HTML();
		title.setWidth("100%");
		title.setHeight("25px");
		title.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		title.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
	}

	/**
	 * A zero-size element with 5px transparent borders and one coloured border renders as a CSS
	 * triangle. Here the bottom border is coloured, so the arrow points up from below the bar.
	 */
	private Widget createSetaPagamento() {
		FlowPanel content = new FlowPanel();
		
		// Absolutely placed below the bar's right end; the white background and nowrap keep the
		// caption readable on one line.
		content.getElement().setAttribute("style", "font-size: 11px; position: absolute; "
				+ "bottom: -1.7em; right: 0; background: white; white-space: nowrap; margin-right: -3px;");
		
		HTML seta = new HTML();
		seta.getElement().setAttribute("style", "width: 0; height: 0; border: 5px solid transparent; "
				+ "border-bottom-color: black; float: right; margin-left:5px; margin-bottom: 0.7em;");
		
		HTML label = new HTML("Pagamento");
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		content.add(seta);
		content.add(label);
		return content;
	}
	
	/**
	 * Unlike the payment marker this one sets no right offset, so it sits at the left start of the
	 * same PMPC bar, with the arrow floated before the text.
	 */
	private Widget createSetaCompra() {
		FlowPanel content = new FlowPanel();
		
		content.getElement().setAttribute("style", "font-size: 11px; position: absolute; "
				+ "bottom: -1.7em; background: white; white-space: nowrap; margin-left: -3px;");
		
		HTML seta = new HTML();
		seta.getElement().setAttribute("style", "width: 0; height: 0; border: 5px solid transparent; "
				+ "border-bottom-color: black; float: left; margin-right: 5px; margin-bottom: 0.7em;");
		
		HTML label = new HTML("Compra");
		content.add(seta);
		content.add(label);
		return content;
	}
	
	/**
	 * Placed above the right end of the PME bar, with a down-pointing arrow from the coloured top
	 * border.
	 */
	private Widget createSetaVenda() {
		FlowPanel content = new FlowPanel();
		
		content.getElement().setAttribute("style", "font-size: 11px; position: absolute; "
				+ "top: -1.5em; background: white; right: 0; white-space: nowrap; margin-right: -3px;");
		
		HTML seta = new HTML();
		seta.getElement().setAttribute("style", "width: 0; height: 0; border: 5px solid transparent; "
				+ "border-top-color: black; float: right; margin-left: 5px; margin-top: 0.5em;");
		
		HTML label = new HTML("Venda");
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		content.add(seta);
		content.add(label);
		return content;
	}

	/**
	 * Same styling as the sale marker, placed above the right end of the PMRV bar.
	 */
	private Widget createSetaRecebimento() {
		FlowPanel content = new FlowPanel();
		
		content.getElement().setAttribute("style", "font-size: 11px; position: absolute; "
				+ "top: -1.5em; background: white; right: 0; white-space: nowrap; margin-right: -3px;");
		
		HTML seta = new HTML();
		seta.getElement().setAttribute("style", "width: 0; height: 0; border: 5px solid transparent; "
				+ "border-top-color: black; float: right; margin-left: 5px; margin-top: 0.5em;");
		
		HTML label = new HTML("Recebimento");
		label.getElement().getStyle().setFloat(Style.Float.LEFT);
		content.add(seta);
		content.add(label);
		return content;
	}

	/**
	 * Each slider is appended after the bar's label and markers. Mobile sliders are 15px wide to
	 * give a finger a larger grab area; desktop ones are 3px.
	 */
	private void createSliders() {
		sliderPME = new HTML();
		sliderPME.setStyleName("CicloOperacionalChart-slider");
		barraPME.add(sliderPME);
		
		sliderPMRV = new HTML();
		sliderPMRV.setStyleName("CicloOperacionalChart-slider");
		barraPMRV.add(sliderPMRV);
		
		sliderPMPC = new HTML();
		sliderPMPC.setStyleName("CicloOperacionalChart-slider");
		barraPMPC.add(sliderPMPC);
		
		if (UserAgentUtils.isMobile()) {
			sliderPME.setWidth("15px");	
			sliderPMRV.setWidth("15px");		
			sliderPMPC.setWidth("15px");	
			
			createSliderPMEMobileHandlers();
			createSliderPMRVMobileHandlers();
			createSliderPMPCMobileHandlers();
		} else {
			sliderPME.setWidth("3px");
			sliderPMRV.setWidth("3px");
			sliderPMPC.setWidth("3px");
			
			createSliderPMEHandlers();
			createSliderPMRVHandlers();
			createSliderPMPCHandlers();
		}
	}

	/**
	 * Touch end and touch cancel both call dragEnd, so an interrupted touch still releases capture
	 * and commits the value reached.
	 */
	private void createSliderPMEMobileHandlers() {
		sliderPME.addTouchStartHandler(new TouchStartHandler() {
			public void onTouchStart(TouchStartEvent event) {
				dragStart(barraPME.getElement(), sliderPME.getElement(), event);
			}
		});
	
		sliderPME.addTouchMoveHandler(new TouchMoveHandler() {
			@Override
			public void onTouchMove(TouchMoveEvent event) {
				// The flag stays false when dragStart found another element holding capture, so
				// stray moves change nothing.
				if (dragging) {
					movedPME = dragMove(event, dp.pme, barraPME.getElement(), sliderPME.getElement());
					updateLabels();
				}
			}	
		});

		sliderPME.addTouchEndHandler(new TouchEndHandler() {
			public void onTouchEnd(TouchEndEvent event) {
				dragEnd(sliderPME.getElement());
			}
		});
		
		sliderPME.addTouchCancelHandler(new TouchCancelHandler() {
			public void onTouchCancel(TouchCancelEvent event) {
				dragEnd(sliderPME.getElement());
			}
		});
	}
	
	/**
	 * Suppresses the browser's default action for the press, then takes capture on the slider so
	 * later move and release events reach it even when the pointer leaves it.
	 */
	private void dragStart(Element barraElement, Element sliderElement, DomEvent event) {
		event.preventDefault();
		
		if (DOM.getCaptureElement() == null) {
			DOM.setCapture(sliderElement);

			dragging = true;
	
			if (event instanceof TouchEvent) {
				TouchEvent tEvent = (TouchEvent)event;
				// The start position is the first touch's x offset inside the bar. dragMove
				// measures against the same bar, so the difference is pure horizontal travel.
				dragStartX = ((Touch) tEvent.getTouches().get(0)).getRelativeX(barraElement);
			} else {
				MouseEvent mEvent = (MouseEvent)event;
				dragStartX = mEvent.getRelativeX(barraElement);
			}
		}
	}	
	
	/**
	 * Turns horizontal travel into a new day count proportional to the reference, and moves the
	 * slider with the pointer.
	 */
	private int dragMove(DomEvent event, int reference, Element barraElement, Element sliderElement) {
		// With a reference of 0, proportional scaling could never move away from zero. The code
		// instead scales against the larger of CO and PMPC and measures against that bar.
		if (reference == 0) {
			if (dp.co > dp.pmpc) {
				reference = dp.co;
				barraElement = barraCO.getElement();
			} else {
				reference = dp.pmpc;
				barraElement = barraPMPC.getElement();
			}
		}
		
		int relativeX;
		if (event instanceof TouchEvent) {
			TouchEvent tEvent = (TouchEvent)event;
			relativeX = ((Touch) tEvent.getTouches().get(0)).getRelativeX(barraElement);
		} else {
			MouseEvent mEvent = (MouseEvent)event;
			relativeX = mEvent.getRelativeX(barraElement);
		}
		// Positive when dragged right, negative when dragged left.
		int movedWidth = relativeX - dragStartX;
		
		// Integer percentage of the bar's pixel width, truncated; for example, 5px on a 200px bar
		// gives 2.
		int movedPercent = Math.abs(movedWidth)*100 / barraElement.getOffsetWidth();
		// A left drag of 100% or more of the bar would bring the value to 0 or below. The code
		// returns the unchanged reference and leaves the slider where it was.
		if (movedWidth < 0 && movedPercent > 99) {
			return reference;
		}
		
		// A negative right offset pushes the slider rightward by the same pixels the pointer
		// moved.
		sliderElement.getStyle().setRight(movedWidth*-1, Style.Unit.PX);
		
		// Example: reference 10 on a 200px bar, dragged 50px right, gives 25 percent and 10 +
		// 250/100 = 12. The same distance to the left gives 8.
		if (movedPercent != 0) {
			return movedWidth > 0 ? reference + (reference * movedPercent)/100 : reference - (reference * movedPercent)/100;
		} else {
			// Travel under 1% of the width still changes the value by one day. A zero offset takes
			// the minus branch and gives reference - 1.
			return movedWidth > 0 ? reference + 1 : reference - 1;
		}
	}
	
	/**
	 * Ends any drag. The slider's offset returns to 0 because refresh() resizes the bar itself to
	 * the new value, which puts the slider at the bar's new edge.
	 */
	private void dragEnd(Element widgetElement) {
		dragging = false;

		DOM.releaseCapture(widgetElement);
		widgetElement.getStyle().setRight(0, Style.Unit.PX);
		refresh();
	}
	
	private void createSliderPMRVMobileHandlers() {
		sliderPMRV.addTouchStartHandler(new TouchStartHandler() {
			public void onTouchStart(TouchStartEvent event) {
				dragStart(barraPMRV.getElement(), sliderPMRV.getElement(), event);
			}
		});
		
		sliderPMRV.addTouchMoveHandler(new TouchMoveHandler() {
			@Override
			public void onTouchMove(TouchMoveEvent event) {
				if (dragging) {
					movedPMRV = dragMove(event, dp.pmrv, barraPMRV.getElement(), sliderPMRV.getElement());
					updateLabels();
				}
			}	
			
		});
		
		sliderPMRV.addTouchEndHandler(new TouchEndHandler() {
			public void onTouchEnd(TouchEndEvent event) {
				dragEnd(sliderPMRV.getElement());
			}
		});
		
		sliderPMRV.addTouchCancelHandler(new TouchCancelHandler() {
			public void onTouchCancel(TouchCancelEvent event) {
				dragEnd(sliderPMRV.getElement());
			}
		});
	}	
	
	private void createSliderPMPCMobileHandlers() {
		sliderPMPC.addTouchStartHandler(new TouchStartHandler() {
			public void onTouchStart(TouchStartEvent event) {
				dragStart(barraPMPC.getElement(), sliderPMPC.getElement(), event);
			}
		});
		
		sliderPMPC.addTouchMoveHandler(new TouchMoveHandler() {
			@Override
			public void onTouchMove(TouchMoveEvent event) {
				if (dragging) {
					movedPMPC = dragMove(event, dp.pmpc, barraPMPC.getElement(), sliderPMPC.getElement());
					updateLabels();
				}
			}	
			
		});

		sliderPMPC.addTouchEndHandler(new TouchEndHandler() {
			public void onTouchEnd(TouchEndEvent event) {
				dragEnd(sliderPMPC.getElement());
			}
		});
		
		sliderPMPC.addTouchCancelHandler(new TouchCancelHandler() {
			public void onTouchCancel(TouchCancelEvent event) {
				dragEnd(sliderPMPC.getElement());
			}
		});
	}	

	/**
	 * Desktop handlers rely on the capture set in dragStart, so move and up events keep arriving
	 * at the slider after the pointer leaves it.
	 */
	private void createSliderPMRVHandlers() {
		sliderPMRV.addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				dragStart(barraPMRV.getElement(), sliderPMRV.getElement(), event);
			}
		});
		
		sliderPMRV.addMouseMoveHandler(new MouseMoveHandler() {
			@Override
			public void onMouseMove(MouseMoveEvent event) {
				if (dragging) {
					movedPMRV = dragMove(event, dp.pmrv, barraPMRV.getElement(), sliderPMRV.getElement());
					updateLabels();
				}
			}	
			
		});
		
		sliderPMRV.addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				dragEnd(sliderPMRV.getElement());
			}
		});
	}	
	
	private void createSliderPMEHandlers() {
		sliderPME.addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				dragStart(barraPME.getElement(), sliderPME.getElement(), event);
			}
		});
	
		sliderPME.addMouseMoveHandler(new MouseMoveHandler() {
			@Override
			public void onMouseMove(MouseMoveEvent event) {
				if (dragging) {
					movedPME = dragMove(event, dp.pme, barraPME.getElement(), sliderPME.getElement());
					updateLabels();
				}
			}	
			
		});
		
		sliderPME.addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				dragEnd(sliderPME.getElement());
			}
		});
	}	
	
	private void createSliderPMPCHandlers() {
		sliderPMPC.addMouseDownHandler(new MouseDownHandler() {
			public void onMouseDown(MouseDownEvent event) {
				dragStart(barraPMPC.getElement(), sliderPMPC.getElement(), event);
			}
		});
		
		sliderPMPC.addMouseMoveHandler(new MouseMoveHandler() {
			@Override
			public void onMouseMove(MouseMoveEvent event) {
				if (dragging) {
					movedPMPC = dragMove(event, dp.pmpc, barraPMPC.getElement(), sliderPMPC.getElement());
					updateLabels();
				}
			}	
		});

		sliderPMPC.addMouseUpHandler(new MouseUpHandler() {
			public void onMouseUp(MouseUpEvent event) {
				dragEnd(sliderPMPC.getElement());
			}
		});
	}
	
	/**
	 * Each bar gets its label first and its markers after. PMPC carries both the purchase and
	 * payment markers; CO and CF carry only a label.
	 */
	private void createBarras() {		
		barraCO = new FlowPanel();
		barraCO.setStyleName("CicloOperacionalChart-barraCO");
		labelCO = new Label();
		labelCO.setStyleName("CicloOperacionalChart-label");
		barraCO.add(labelCO);
		
		barraPME = new FlowPanel();
		barraPME.setStyleName("CicloOperacionalChart-barraPME");
		labelPME = new Label();
		labelPME.setStyleName("CicloOperacionalChart-label");
		barraPME.add(labelPME);
		barraPME.add(createSetaVenda());

		barraPMRV = new FlowPanel();
		barraPMRV.setStyleName("CicloOperacionalChart-barraPMRV");
		labelPMRV = new Label();
		labelPMRV.setStyleName("CicloOperacionalChart-label");
		barraPMRV.add(labelPMRV);
		barraPMRV.add(createSetaRecebimento());
		
		barraPMPC = new FlowPanel();
		barraPMPC.setStyleName("CicloOperacionalChart-barraPMPC");
		labelPMPC = new Label();
		labelPMPC.setStyleName("CicloOperacionalChart-label");
		barraPMPC.add(labelPMPC);
		barraPMPC.add(createSetaCompra());
		barraPMPC.add(createSetaPagamento());

		barraCF = new FlowPanel();
		barraCF.setStyleName("CicloOperacionalChart-barraCF");
		labelCF = new Label();
		labelCF.setStyleName("CicloOperacionalChart-label");
		barraCF.add(labelCF);
	}

	/**
	 * Uses the live moved* counts with the same CO and CF formulas as refresh(data), so labels
	 * update during a drag before the bars resize. CF shows a negative number when PMPC exceeds
	 * CO.
	 */
	private void updateLabels() {
		labelCO.setText("CO = " + (movedPME + movedPMRV) + " dias");
		labelPME.setText("PME = " + movedPME + " dias");
		labelPMRV.setText("PMRV = " + movedPMRV + " dias");
		labelPMPC.setText("PMPC = " + movedPMPC + " dias");
		labelCF.setText("CF = " + (movedPME + movedPMRV - movedPMPC) + " dias");
	}
	
	/**
	 * Commits the live counts into dp and redraws. It then notifies the handler with the same dp
	 * instance the chart keeps using.
	 */
	public void refresh() {
		dp.pme = movedPME;
		dp.pmrv = movedPMRV;
		dp.pmpc = movedPMPC;
		
		refresh(dp);
		
		if (changeHandler != null) {
			changeHandler.onSuccess(dp);
		}
	}
	
	/**
	 * Redraws from external data without notifying the change handler. It also overwrites the
	 * moved* counts, so a later refresh() keeps these values.
	 */
	public void refresh(CicloOperacionalData data) {
		// Keeps the caller's object itself, so later drags and refresh() calls write into that
		// same instance.
		dp = data;
		
		dp.co = dp.pme + dp.pmrv;
		dp.cf = dp.co - dp.pmpc;
		
		movedPME = dp.pme;
		movedPMRV = dp.pmrv;
		movedPMPC = dp.pmpc;
		
		updateLabels();
		
		double relativeValue;
		// The longer of CO and PMPC sets 100% of the width and picks the title. A tie counts as
		// CO.
		if (dp.co >= dp.pmpc) {
			relativeValue = dp.co;
			title.setText("Financiado por Capital de Giro");
		} else { 
			relativeValue = dp.pmpc;
			title.setText("Financiado parcialmente pelos Fornecedores");
		}
		
		// Avoids dividing by zero when every value is 0; all bars then get width 0%.
		if (relativeValue == 0) {
			relativeValue = 1;
		}
		
		// Example: PME 10, PMRV 20, PMPC 40 gives CO 30 and CF -10, and PMPC is the scale. Widths
		// are then CO 75%, PME 25%, PMRV 50%, PMPC 100% and CF 25%, with abs turning CF's negative
		// share into a width.
		double percentCO = Math.abs(dp.co*100/relativeValue);
		double percentPME = Math.abs(dp.pme*100/relativeValue);
		double percentPMRV = Math.abs(dp.pmrv*100/relativeValue);
		double percentPMPC = Math.abs(dp.pmpc*100/relativeValue);
		double percentCF = Math.abs(dp.cf*100/relativeValue);
		
		barraCO.setWidth(percentCO + "%");
		barraPME.setWidth(percentPME + "%");
		barraPMRV.setWidth(percentPMRV + "%");
		barraPMPC.setWidth(percentPMPC + "%");
		barraCF.setWidth(Math.abs(percentCF) + "%");
	}

	/**
	 * Replaces any previous handler; passing null stops notifications.
	 */
	public void setChangeHandler(AsyncCallback<CicloOperacionalData> changeHandler) {
		this.changeHandler = changeHandler;
	}
}
