/*
 * Declares the image files behind the app-menu icons as a GWT ClientBundle, one accessor per file.
 * GWT generates the implementation at compile time, and SnkwAppMenuAppearence obtains it through
 * GWT.create and forwards its getters here. Module icons are PNG files in large and medium pairs.
 * The folder and app-type icons are mostly GIF files in large and small forms.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface SnkwAppMenuResource extends ClientBundle {
	
	@Source("modComercialIcon.png")
	ImageResource modComercialIcon();
	
	@Source("modComercialMediumlIcon.png")
	ImageResource modComercialMediumIcon();
	
	@Source("modConfigIcon.png")
	ImageResource modConfigIcon();
	
	@Source("modConfigMediumIcon.png")
	ImageResource modConfigMediumIcon();
	
	@Source("modContabilizacaIcon.png")
	ImageResource modContabilizacaIcon();
	
	@Source("modContabilizacaMediumIcon.png")
	ImageResource modContabilizacaMediumIcon();
	
	@Source("modFinanceiroIcon.png")
	ImageResource modFinanceiroIcon();
	
	@Source("modFinanceiroMediumIcon.png")
	ImageResource modFinanceiroMediumIcon();
	
	@Source("modUnknowIcon.png")
	ImageResource modUnknowIcon();
	
	@Source("modUnknowMediumIcon.png")
	ImageResource modUnknowMediumIcon();
	
	@Source("modInventarioIcon.png")
	ImageResource modInventarioIcon();
	
	@Source("modInventarioMediumIcon.png")
	ImageResource modInventarioMediumIcon();
	
	@Source("modMobileIcon.png")
	ImageResource modMobileIcon();
	
	@Source("modMobileMediumIcon.png") 
	ImageResource modMobileMediumIcon();
	
	@Source("modOrdemServicoIcon.png") 	
	ImageResource modOrdemServicoIcon();
	
	@Source("modOrdemServicoMediumIcon.png")	
	ImageResource modOrdemServicoMediumIcon();
	
	@Source("modPesquisaIcon.png") 	
	ImageResource modPesquisaIcon();
	
	@Source("modPesquisaMediumIcon.png") 	
	ImageResource modPesquisaMediumIcon();
	
	@Source("modPessoalIcon.png") 	
	ImageResource modPessoalIcon();

	@Source("modPessoalMediumIcon.png") 	
	ImageResource modPessoalMediumIcon();
	
	@Source("modVendaConsultivaIcon.png") 	
	ImageResource modVendaConsultivaIcon();
	
	@Source("modVendaConsultivaMediumIcon.png") 	
	ImageResource modVendaConsultivaMediumIcon();
	
	@Source("modPedidoWebIcon.png")
	ImageResource modPedidoWebIcon();
	
	@Source("modPedidoWebMediumIcon.png") 	
	ImageResource modPedidoWebMediumIcon();
	
	@Source("modLivrosFiscaisIcon.png") 	
	ImageResource modLivrosFiscaisIcon();
	
	@Source("modLivrosFiscaisMediumIcon.png")
	ImageResource modLivrosFiscaisMediumIcon();
	
	@Source("modWmsIcon.png")
	ImageResource modWmsIcon();
	
	@Source("modWmsMediumIcon.png")
	ImageResource modWmsMediumIcon();
	
	@Source("modUniversidadeIcon.png")
	ImageResource modUniversidadeIcon();
	
	@Source("modUniversidadeMediumIcon.png")
	ImageResource modUniversidadeMediumIcon();
	
	@Source("modGestIndicadoresIcon.png")
	ImageResource modGestaoIndicadoresIcon();
	
	@Source("modGestIndicadoresMediumIcon.png")
	ImageResource modGestaoIndicadoresMediumIcon();
	
	/**
	 * Read by the appearance's Place getters, whose names differ from these accessors.
	 */
	@Source("modSankhyaStoreIcon.png")
	ImageResource modSankhyaStoreIcon();
	
	@Source("modSankhyaStoreMediumIcon.png")
	ImageResource modSankhyaStoreMediumIcon();
	
	/**
	 * Folder and app-type icons are GIF files, mostly in a large and a small form, with no medium
	 * variant.
	 */
	@Source("folderIcon.gif")
	ImageResource folderIcon();
	
	@Source("appIcon.gif")
	ImageResource appIcon();
	
	/**
	 * Unlike the other small icons, this one is a PNG, loaded from a file whose name carries a
	 * suffix that the accessor name lacks.
	 */
	@Source("smallAppIconEvo.png")
	ImageResource smallAppIcon();
	
	@Source("relAppIcon.gif")
	ImageResource relAppIcon();
	
	@Source("dsbAppIcon.gif")
	ImageResource dsbAppIcon();
	
	@Source("cfgAppIcon.gif")
	ImageResource cfgAppIcon();
	
	@Source("conAppIcon.gif")
	ImageResource conAppIcon();
	
	@Source("smallRelAppIcon.gif")
	ImageResource smallRelAppIcon();
	
	@Source("smallDsbAppIcon.gif")
	ImageResource smallDsbAppIcon();
	
	@Source("cadAppIcon.gif")
	ImageResource cadAppIcon();
	
	@Source("smallCadAppIcon.gif")	
	ImageResource smallCadAppIcon();
	
	@Source("smallCfgAppIcon.gif")	
	ImageResource smallCfgAppIcon();
	
	@Source("smallConAppIcon.gif")	
	ImageResource smallConAppIcon();
	
	@Source("modRecrutamentoIcon.png")
	ImageResource modRecrutamentoIcon();
	
	@Source("modRecrutamentoMediumIcon.png")
	ImageResource modRecrutamentoMediumIcon();
	
	@Source("modProducaoIcon.png")
	ImageResource modProducaoIcon();
	
	@Source("modProducaoMediumIcon.png")
	ImageResource modProducaoMediumIcon();
	
	@Source("modContabilidadeIcon.png")
	ImageResource modContabilidadeIcon();
	
	@Source("modContabilidadeMediumIcon.png")
	ImageResource modContabilidadeMediumIcon();
	
	/**
	 * Declaration order has no effect on the bundle, so listing the medium icon before its large
	 * counterpart changes nothing.
	 */
	@Source("modCotacaoMediumIcon.png")
	ImageResource modCotacaoMediumIcon();
	
	@Source("modCotacaoIcon.png")
	ImageResource modCotacaoIcon();
	
	/**
	 * Single-size PNGs returned by the appearance's more-items and back-menu getters.
	 */
	@Source("moreItensIcon.png")
	ImageResource moreItensIcon();
	
	@Source("backMenuItensIcon.png")
	ImageResource backMenuItensIcon();
	
	/**
	 * The last module pair, consumed through the appearance's FGV getters, which ModuleIcons calls
	 * for its final named context.
	 */
	@Source("modFGVIcon.png")
	ImageResource modFGVIcon();
	
	@Source("modFGVMediumIcon.png")
	ImageResource modFGVMediumIcon();

	
}
