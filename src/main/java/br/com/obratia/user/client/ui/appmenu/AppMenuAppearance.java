/*
 * Declares the icon getters the application menu asks for. Module icons come in a regular and a
 * Medium size, and folders, apps and typed apps come in regular and Small sizes. AppData reads its
 * entry icons through INSTANCE.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ImageResource;

public interface AppMenuAppearance {
	/**
	 * GWT.create picks the concrete appearance through deferred binding, so the class used is set
	 * by the module configuration rather than here; the value is built once, when the interface is
	 * initialised.
	 */
	public static final AppMenuAppearance INSTANCE = GWT.create(AppMenuAppearance.class);

	/**
	 * Module icons come in pairs: the plain getter and a Medium counterpart for the same module.
	 */
	ImageResource getModComercialIcon();

	ImageResource getModComercialMediumIcon();

	ImageResource getModConfigIcon();

	ImageResource getModConfigMediumIcon();

	ImageResource getModContabilizacaIcon();

	ImageResource getModContabilizacaMediumIcon();

	ImageResource getModFinanceiroIcon();

	ImageResource getModFinanceiroMediumIcon();

	ImageResource getModUnknowIcon();

	ImageResource getModUnknowMediumIcon();

	ImageResource getModInventarioIcon();

	ImageResource getModInventarioMediumIcon();

	ImageResource getModMobileIcon();

	ImageResource getModMobileMediumIcon();

	ImageResource getModOrdemServicoIcon();

	ImageResource getModOrdemServicoMediumIcon();

	ImageResource getModPesquisaIcon();

	ImageResource getModPesquisaMediumIcon();

	ImageResource getModPessoalIcon();

	ImageResource getModPessoalMediumIcon();

	ImageResource getModVendaConsultivaIcon();

	ImageResource getModVendaConsultivaMediumIcon();

	ImageResource getModPedidoWebIcon();

	ImageResource getModPedidoWebMediumIcon();

	ImageResource getModLivrosFiscaisIcon();

	ImageResource getModLivrosFiscaisMediumIcon();

	ImageResource getModWmsIcon();

	ImageResource getModWmsMediumIcon();
	
	ImageResource getModUniversidadeIcon();
	
	ImageResource getModUniversidadeMediumIcon();
	
	ImageResource getModGestaoIndicadoresIcon();
	
	ImageResource getModGestaoIndicadoresMediumIcon();
	
	ImageResource getModPlaceIcon();

	ImageResource getModPlaceMediumIcon();

	/**
	 * AppData.getIcon returns this for any entry whose onclick is null.
	 */
	ImageResource getFolderIcon();

	ImageResource getAppIcon();

	/**
	 * The Small getters serve AppData.getSmallIcon and getCategorySmallIcon, while the unprefixed
	 * ones serve getIcon.
	 */
	ImageResource getSmallAppIcon();

	ImageResource getRelAppIcon();

	ImageResource getDsbAppIcon();

	ImageResource getCfgAppIcon();

	ImageResource getConAppIcon();
	
	ImageResource getSmallRelAppIcon();

	ImageResource getSmallDsbAppIcon();

	ImageResource getCadAppIcon();

	ImageResource getSmallCadAppIcon();

	ImageResource getSmallCfgAppIcon();

	ImageResource getSmallConAppIcon();

	ImageResource getModRecrutamentoIcon();

	ImageResource getModRecrutamentoMediumIcon();

	ImageResource getModProducaoIcon();

	ImageResource getModProducaoMediumIcon();

	ImageResource getModContabilidadeIcon();

	ImageResource getModContabilidadeMediumIcon();

	ImageResource getModCotacaoMediumIcon();

	ImageResource getModCotacaoIcon();
	
	ImageResource getModFGVIcon();

	ImageResource getModFGVMediumIcon();

	ImageResource getMoreItensIcon();

	ImageResource getBackMenuItensIcon();

}
