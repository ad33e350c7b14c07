/*
 * A GWT dashboard widget that shows the working-capital need (NCG) and lets the user open a form
 * to simulate it from average stock, receivable and payable periods plus daily sales. Leaving an
 * editable box calls refresh(), which reads every box into the shared dp object, recomputes CO, CF
 * and NCG through refresh(data, isReal), writes the values back to the boxes and label, then
 * passes dp to the change handler. Callers can also call refresh(data, true) directly to show real
 * figures with the REAL label. setChangeHandler must run before any blur or opening of the form,
 * and the parent widget must implement RequiresResize.
 */
package br.com.obratia.user.client.ui.dashboard.component;

import br.com.obratia.user.client.ui.Form;
import br.com.obratia.user.client.ui.FormItem;
import br.com.obratia.user.client.ui.NumericTextBox;
import br.com.obratia.user.util.FastClickUtil;
import br.com.obratia.user.util.NumberUtils;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.VerticalPanel;

public class CicloOperacionalSimulador extends Composite {
	
	private Button btnSimulacao;
	private Form formValores;
	
	private NumericTextBox txtCO;
	private NumericTextBox txtPME;
	private NumericTextBox txtPMRV;
	private NumericTextBox txtPMPC;
	private NumericTextBox txtVendasDia;
	
	/**
	 * Receives dp after each user-driven recalculation; refresh() calls it without a null check.
	 */
	private AsyncCallback<CicloOperacionalData> changeHandler;
	
	/**
	 * One instance reused for every simulation, so the handler gets the same object each time.
	 */
	private CicloOperacionalData dp;	
	
	private HTML lblNCG = new HTML();
	
	private static final String REAL = "REAL";
	private static final String SIMULADO = "SIMULADO";
	
	public CicloOperacionalSimulador(){
		dp = new CicloOperacionalData();
		createTextBoxs();
		
		VerticalPanel content = new VerticalPanel();
		
		// Starts with the REAL label and the "0,00" default until a refresh supplies a value.
		buildLabelNCG(true, null);
		
		btnSimulacao = new Button("Simulação");
		btnSimulacao.getElement().getStyle().setProperty("margin", "5px 0px");
		
		btnSimulacao.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				// Opening the form recalculates at once from the current box contents; the parent
				// is resized either way because the form changes the height.
				if(!formValores.isVisible()){
					formValores.setVisible(true);
					btnSimulacao.setText("Fechar Simulação");
					refresh();					
				}else{
					formValores.setVisible(false);
					btnSimulacao.setText("Simulação");
				}
				((RequiresResize)getParent()).onResize();
			}
		});
		FastClickUtil.enableFastClick(btnSimulacao);
		
		formValores = new Form();
		formValores.setVisible(false);
		
		FormItem itemCO = new FormItem();
		itemCO.setLabel("Ciclo Operacional (CO)");
		itemCO.add(txtCO);
		
		
		FormItem itemPME = new FormItem();
		itemPME.setLabel("Prazo Médio de Estoques (PME)");
		itemPME.add(txtPME);
		
		FormItem itemPMRV = new FormItem();
		itemPMRV.setLabel("Prazo Médio de Recebimentos (PMRV)");
		itemPMRV.add(txtPMRV);
		
		FormItem itemPMPC = new FormItem();
		itemPMPC.setLabel("Prazo Médio de Pagamentos (PMPC)");
		itemPMPC.add(txtPMPC);
		
		FormItem itemVendasDia = new FormItem();
		itemVendasDia.setLabel("Vendas por Dia R$");
		itemVendasDia.add(txtVendasDia);
		
		formValores.add(itemCO);
		formValores.add(itemPME);
		formValores.add(itemPMRV);
		formValores.add(itemPMPC);
		formValores.add(itemVendasDia);
		
		
		content.add(lblNCG);
		content.add(btnSimulacao);
		content.add(formValores);
		
		content.setCellHorizontalAlignment(btnSimulacao, HasHorizontalAlignment.ALIGN_CENTER);
		initWidget(content);
	}
	
	private void createTextBoxs(){
		txtCO = new NumericTextBox();
		// Read-only because CO is always derived as PME + PMRV.
		txtCO.setReadOnly(true);
		txtCO.getElement().getStyle().setBackgroundColor("#E4E4E4");
		
		txtPME = new NumericTextBox();
		txtPMRV = new NumericTextBox();
		txtPMPC = new NumericTextBox();
		
		txtVendasDia = new NumericTextBox(2);
		
		BlurHandler blurHandler = new BlurHandler() {
			
			@Override
			public void onBlur(BlurEvent event) {
				refresh();
			}
		};
		
		txtPME.addBlurHandler(blurHandler);
		txtPMRV.addBlurHandler(blurHandler);
		txtPMPC.addBlurHandler(blurHandler);
		txtVendasDia.addBlurHandler(blurHandler);		
	}
	
	public void refresh(){
		// The cast truncates the day counts, so 12.7 becomes 12.
		dp.pme = (int) NumberUtils.getDoubleOrZero(txtPME.getText());
		dp.pmrv = (int) NumberUtils.getDoubleOrZero(txtPMRV.getText());
		dp.pmpc = (int) NumberUtils.getDoubleOrZero(txtPMPC.getText());
		dp.vendasDia = NumberUtils.getDoubleOrZero(txtVendasDia.getText());
		
		refresh(dp, false);		
		// Fires only on this user-driven path, not when refresh(data, isReal) is called directly.
		changeHandler.onSuccess(dp);
	}
	
	/**
	 * Fills in co and cf on the given object itself and overwrites all five boxes from it.
	 * Example: pme 30, pmrv 45, pmpc 20 give co 75 and cf 55; with vendasDia 1000 the NCG is
	 * 55000. With pmpc 90, cf is -15 and the NCG shows 0.
	 */
	public void refresh(CicloOperacionalData data, boolean isReal){
		
		// atualiza o valor do CO (PME + PMRV)
		data.co = data.pme + data.pmrv;
		
		// atualiza o valor do CF (CO - PMPC)
		data.cf = data.co - data.pmpc;
		
		// atualiza os campos de texto com os respectivos valores
		txtCO.setText(data.co == 0 ? "" : String.valueOf(data.co));
		// A zero shows as an empty box, so the next read sees empty text instead of "0".
		txtPME.setText(data.pme == 0 ? "" : String.valueOf(data.pme));
		txtPMRV.setText(data.pmrv == 0 ? "" : String.valueOf(data.pmrv));
		txtPMPC.setText(data.pmpc == 0 ? "" : String.valueOf(data.pmpc));
		txtVendasDia.setText(data.vendasDia == 0 ? "" : NumberUtils.getCurrencyFormat(data.vendasDia));
		
		// calcula o NCG (CF * vendasDia), nunca negativo
		String valueNGC = NumberUtils.getCurrencyFormat((data.cf * data.vendasDia) < 0 ? 0 : data.cf * data.vendasDia);		
		buildLabelNCG(isReal, valueNGC);
		
	}
	
	private void buildLabelNCG(boolean isReal, String value){
		lblNCG.setHTML(getLabelNCG(isReal ? REAL : SIMULADO, value));
	}
	
	private String getLabelNCG(String state, String value){
		// Null only comes from the constructor's first call.
		value = value == null ? "0,00" : value;
		return "Necessidade de Capital de Giro (NCG) "+state+": <b>"+value+"</b>";
	}

	public void setChangeHandler(AsyncCallback<CicloOperacionalData> changeHandler) {
		this.changeHandler = changeHandler;
	}
	
	/**
	 * Plain holder for the cycle values: co and cf are outputs of refresh(data, isReal), and the
	 * other fields are inputs.
	 */
	public static class CicloOperacionalData{
		public int co;
		public int pme;		
		public int pmrv;
		public int pmpc;
		public int cf;
		public double vendasDia;		
	}
}
