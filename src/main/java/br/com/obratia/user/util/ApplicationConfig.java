package br.com.obratia.user.util;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Configurações da aplicação para os componentes JavaScript da página.
 */
public class ApplicationConfig {

	/**
	 * Textos e formatos em português do Brasil para a propriedade "localization" da jqxGrid.
	 */
	public static native JavaScriptObject getNativeLocaleBR() /*-{
		return {
			percentsymbol: "%",
			currencysymbol: "R$ ",
			currencysymbolposition: "before",
			decimalseparator: ",",
			thousandsseparator: ".",
			emptydatastring: "Nenhum registro",
			loadtext: "Carregando...",
			sortascendingstring: "Ordenar crescente",
			sortdescendingstring: "Ordenar decrescente",
			sortremovestring: "Remover ordena\u00e7\u00e3o",
			filterclearstring: "Limpar",
			filterstring: "Filtrar",
			filterselectallstring: "(Selecionar todos)",
			filterchoosestring: "Selecione:",
			filtershowrowstring: "Mostrar linhas onde:",
			filterorconditionstring: "Ou",
			filterandconditionstring: "E",
			clearstring: "Limpar",
			todaystring: "Hoje",
			days: {
				names: ["Domingo", "Segunda-feira", "Ter\u00e7a-feira", "Quarta-feira", "Quinta-feira", "Sexta-feira", "S\u00e1bado"],
				namesAbbr: ["Dom", "Seg", "Ter", "Qua", "Qui", "Sex", "S\u00e1b"],
				namesShort: ["D", "S", "T", "Q", "Q", "S", "S"]
			},
			months: {
				names: ["Janeiro", "Fevereiro", "Mar\u00e7o", "Abril", "Maio", "Junho", "Julho", "Agosto", "Setembro", "Outubro", "Novembro", "Dezembro", ""],
				namesAbbr: ["Jan", "Fev", "Mar", "Abr", "Mai", "Jun", "Jul", "Ago", "Set", "Out", "Nov", "Dez", ""]
			}
		};
	}-*/;
}
