/*
 * Supplies the app-menu icons as ImageResources by forwarding every AppMenuAppearance getter to
 * one generated ClientBundle. The constructor asks GWT for the SnkwAppMenuResource implementation.
 * Each getter then returns the matching bundle accessor and holds no state of its own. Module
 * icons come in large and medium pairs that callers such as ModuleIcons choose between by size.
 * The remaining getters cover folder and app-type icons in large and small forms, plus more-items
 * and back-menu icons.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.resources.client.ImageResource;

public class SnkwAppMenuAppearence implements AppMenuAppearance {
	
	/**
	 * Every getter reads this field, so it must be set before any getter runs. The constructor
	 * does that once per instance. It is protected, so a subclass can read or replace the bundle
	 * it forwards to.
	 */
	protected SnkwAppMenuResource appResource;
	
	public SnkwAppMenuAppearence(){
		// GWT deferred binding turns the bundle interface into a generated implementation that
		// returns the images declared with @Source.
		appResource = GWT.create(SnkwAppMenuResource.class);
	}

	/**
	 * Module getters come in pairs. The plain name returns the large icon and the Medium name the
	 * smaller variant, each mapping one to one onto a bundle accessor with the same stem.
	 */
	@Override
	public ImageResource getModComercialIcon() {
		return appResource.modComercialIcon();
	}

	@Override
	public ImageResource getModComercialMediumIcon() {
		return appResource.modComercialMediumIcon();
	}

	@Override
	public ImageResource getModConfigIcon() {
		return appResource.modConfigIcon();
	}

	@Override
	public ImageResource getModConfigMediumIcon() {
		return appResource.modConfigMediumIcon();
	}

	@Override
	public ImageResource getModContabilizacaIcon() {
		return appResource.modContabilizacaIcon();
	}

	@Override
	public ImageResource getModContabilizacaMediumIcon() {
		return appResource.modContabilizacaMediumIcon();
	}

	@Override
	public ImageResource getModFinanceiroIcon() {
		return appResource.modFinanceiroIcon();
	}

	@Override
	public ImageResource getModFinanceiroMediumIcon() {
		return appResource.modFinanceiroMediumIcon();
	}

	/**
	 * Backs the fallback icon that ModuleIcons requests for contexts it does not recognise when
	 * this class serves as the appearance.
	 */
	@Override
	public ImageResource getModUnknowIcon() {
		return appResource.modUnknowIcon();
	}

	@Override
	public ImageResource getModUnknowMediumIcon() {
		return appResource.modUnknowMediumIcon();
	}

	@Override
	public ImageResource getModInventarioIcon() {
		return appResource.modInventarioIcon();
	}

	@Override
	public ImageResource getModInventarioMediumIcon() {
		return appResource.modInventarioMediumIcon();
	}

	@Override
	public ImageResource getModMobileIcon() {
		return appResource.modMobileIcon();
	}

	@Override
	public ImageResource getModMobileMediumIcon() {
		return appResource.modMobileMediumIcon();
	}

	@Override
	public ImageResource getModOrdemServicoIcon() {
		return appResource.modOrdemServicoIcon();
	}

	@Override
	public ImageResource getModOrdemServicoMediumIcon() {
		return appResource.modOrdemServicoMediumIcon();
	}

	@Override
	public ImageResource getModPesquisaIcon() {
		return appResource.modPesquisaIcon();
	}

	@Override
	public ImageResource getModPesquisaMediumIcon() {
		return appResource.modPesquisaMediumIcon();
	}

	@Override
	public ImageResource getModPessoalIcon() {
		return appResource.modPessoalIcon();
	}

	@Override
	public ImageResource getModPessoalMediumIcon() {
		return appResource.modPessoalMediumIcon();
	}

	@Override
	public ImageResource getModVendaConsultivaIcon() {
		return appResource.modVendaConsultivaIcon();
	}

	@Override
	public ImageResource getModVendaConsultivaMediumIcon() {
		return appResource.modVendaConsultivaMediumIcon();
	}

	@Override
	public ImageResource getModPedidoWebIcon() {
		return appResource.modPedidoWebIcon();
	}

	@Override
	public ImageResource getModPedidoWebMediumIcon() {
		return appResource.modPedidoWebMediumIcon();
	}

	@Override
	public ImageResource getModLivrosFiscaisIcon() {
		return appResource.modLivrosFiscaisIcon();
	}

	@Override
	public ImageResource getModLivrosFiscaisMediumIcon() {
		return appResource.modLivrosFiscaisMediumIcon();
	}

	@Override
	public ImageResource getModWmsIcon() {
		return appResource.modWmsIcon();
	}

	@Override
	public ImageResource getModWmsMediumIcon() {
		return appResource.modWmsMediumIcon();
	}

	@Override
	public ImageResource getModUniversidadeIcon() {
		return appResource.modUniversidadeIcon();
	}

	@Override
	public ImageResource getModUniversidadeMediumIcon() {
		return appResource.modUniversidadeMediumIcon();
	}

	@Override
	public ImageResource getModGestaoIndicadoresIcon() {
		return appResource.modGestaoIndicadoresIcon();
	}

	@Override
	public ImageResource getModGestaoIndicadoresMediumIcon() {
		return appResource.modGestaoIndicadoresMediumIcon();
	}

	/**
	 * The Place pair is the one module pair whose getter names differ from the bundle accessors it
	 * reads, so renaming either side means keeping both in step.
	 */
	@Override
	public ImageResource getModPlaceIcon() {
		return appResource.modSankhyaStoreIcon();
	}

	@Override
	public ImageResource getModPlaceMediumIcon() {
		return appResource.modSankhyaStoreMediumIcon();
	}

	/**
	 * The getters from here on are not module icons and have no medium variant. Large and small
	 * app-type icons are reached through separate accessors instead.
	 */
	@Override
	public ImageResource getFolderIcon() {
		return appResource.folderIcon();
	}

	@Override
	public ImageResource getAppIcon() {
		return appResource.appIcon();
	}

	@Override
	public ImageResource getSmallAppIcon() {
		return appResource.smallAppIcon();
	}

	@Override
	public ImageResource getRelAppIcon() {
		return appResource.relAppIcon();
	}

	@Override
	public ImageResource getDsbAppIcon() {
		return appResource.dsbAppIcon();
	}

	@Override
	public ImageResource getCfgAppIcon() {
		return appResource.cfgAppIcon();
	}

	@Override
	public ImageResource getConAppIcon() {
		return appResource.conAppIcon();
	}

	@Override
	public ImageResource getSmallRelAppIcon() {
		return appResource.smallRelAppIcon();
	}

	@Override
	public ImageResource getSmallDsbAppIcon() {
		return appResource.smallDsbAppIcon();
	}

	@Override
	public ImageResource getCadAppIcon() {
		return appResource.cadAppIcon();
	}

	@Override
	public ImageResource getSmallCadAppIcon() {
		return appResource.smallCadAppIcon();
	}

	@Override
	public ImageResource getSmallCfgAppIcon() {
		return appResource.smallCfgAppIcon();
	}

	@Override
	public ImageResource getSmallConAppIcon() {
		return appResource.smallConAppIcon();
	}
	
	/**
	 * These module pairs follow the same large and medium pattern. ModuleIcons reaches them
	 * through its later context branches.
	 */
	@Override
	public ImageResource getModRecrutamentoIcon() {
		return appResource.modRecrutamentoIcon();
	}

	@Override
	public ImageResource getModRecrutamentoMediumIcon() {
		return appResource.modRecrutamentoMediumIcon();
	}

	@Override
	public ImageResource getModProducaoIcon() {
		return appResource.modProducaoIcon();
	}

	@Override
	public ImageResource getModProducaoMediumIcon() {
		return appResource.modProducaoMediumIcon();
	}
	
	@Override
	public ImageResource getModContabilidadeIcon() {
		return appResource.modContabilidadeIcon();
	}

	@Override
	public ImageResource getModContabilidadeMediumIcon() {
		return appResource.modContabilidadeMediumIcon();
	}
	
	
	@Override
	public ImageResource getModCotacaoIcon() {
		return appResource.modCotacaoIcon();
	}

	@Override
	public ImageResource getModCotacaoMediumIcon() {
		return appResource.modCotacaoMediumIcon();
	}
	
	/**
	 * Single-size icons with no medium counterpart, unlike the module pairs around them.
	 */
	@Override
	public ImageResource getMoreItensIcon() {
		return appResource.moreItensIcon();
	}
	
	@Override
	public ImageResource getBackMenuItensIcon() {
		return appResource.backMenuItensIcon();
	}
	
	/**
	 * The last module pair. ModuleIcons checks its context just before falling back to the unknown
	 * icon.
	 */
	@Override
	public ImageResource getModFGVIcon() {
		return appResource.modFGVIcon();
	}

	@Override
	public ImageResource getModFGVMediumIcon() {
		return appResource.modFGVMediumIcon();
	}
	
	

}
