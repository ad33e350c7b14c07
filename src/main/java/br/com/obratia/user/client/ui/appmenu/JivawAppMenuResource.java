/*
 * Gives the menu module icons declared in SnkwAppMenuResource a different set of PNG files. Each
 * method here overrides an inherited one and changes only its @Source, so code that builds this
 * interface through GWT.create gets these images while callers keep the parent's method names.
 * Every module has a pair of icons, a small one and a Medium one.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.resources.client.ImageResource;

public interface JivawAppMenuResource extends SnkwAppMenuResource {

    @Source("modComercialIcon_Jiva.png") @Override
    ImageResource modComercialIcon();

    @Source("modComercialMediumlIcon_Jiva.png") @Override
    ImageResource modComercialMediumIcon();

    @Source("modConfigIcon_Jiva.png") @Override
    ImageResource modConfigIcon();

    @Source("modConfigMediumIcon_Jiva.png") @Override
    ImageResource modConfigMediumIcon();

    @Source("modContabilizacaIcon_Jiva.png") @Override
    ImageResource modContabilizacaIcon();

    @Source("modContabilizacaMediumIcon_Jiva.png") @Override
    ImageResource modContabilizacaMediumIcon();

    @Source("modFinanceiroIcon_Jiva.png") @Override
    ImageResource modFinanceiroIcon();

    @Source("modFinanceiroMediumIcon_Jiva.png") @Override
    ImageResource modFinanceiroMediumIcon();

    @Source("modUnknowIcon_Jiva.png") @Override
    ImageResource modUnknowIcon();

    @Source("modUnknowMediumIcon_Jiva.png") @Override
    ImageResource modUnknowMediumIcon();

    @Source("modInventarioIcon_Jiva.png") @Override
    ImageResource modInventarioIcon();

    @Source("modInventarioMediumIcon_Jiva.png") @Override
    ImageResource modInventarioMediumIcon();

    @Source("modMobileIcon_Jiva.png") @Override
    ImageResource modMobileIcon();

    @Source("modMobileMediumIcon_Jiva.png") @Override
    ImageResource modMobileMediumIcon();

    @Source("modOrdemServicoIcon_Jiva.png") @Override
    ImageResource modOrdemServicoIcon();

    @Source("modOrdemServicoMediumIcon_Jiva.png") @Override
    ImageResource modOrdemServicoMediumIcon();

    @Source("modPesquisaIcon_Jiva.png") @Override
    ImageResource modPesquisaIcon();

    @Source("modPesquisaMediumIcon_Jiva.png") @Override
    ImageResource modPesquisaMediumIcon();

    @Source("modPessoalIcon_Jiva.png") @Override
    ImageResource modPessoalIcon();

    @Source("modPessoalMediumIcon_Jiva.png") @Override
    ImageResource modPessoalMediumIcon();

    @Source("modVendaConsultivaIcon_Jiva.png") @Override
    ImageResource modVendaConsultivaIcon();

    @Source("modVendaConsultivaMediumIcon_Jiva.png") @Override
    ImageResource modVendaConsultivaMediumIcon();

    @Source("modGestIndicadoresIcon_Jiva.png") @Override
    ImageResource modGestaoIndicadoresIcon();

    @Source("modGestIndicadoresMediumIcon_Jiva.png") @Override
    ImageResource modGestaoIndicadoresMediumIcon();

    @Source("modPedidoWebIcon_Jiva.png") @Override
    ImageResource modPedidoWebIcon();

    @Source("modPedidoWebMediumIcon_Jiva.png") @Override
    ImageResource modPedidoWebMediumIcon();

    @Source("modLivrosFiscaisIcon_Jiva.png") @Override
    ImageResource modLivrosFiscaisIcon();

    @Source("modLivrosFiscaisMediumIcon_Jiva.png") @Override
    ImageResource modLivrosFiscaisMediumIcon();

    @Source("modWmsIcon_Jiva.png") @Override
    ImageResource modWmsIcon();

    @Source("modWmsMediumIcon_Jiva.png") @Override
    ImageResource modWmsMediumIcon();

    @Source("modContabilidadeIcon_Jiva.png") @Override
    ImageResource modContabilidadeIcon();

    @Source("modContabilidadeMediumIcon_Jiva.png") @Override
    ImageResource modContabilidadeMediumIcon();

    /**
     * This pair drops the _Jiva suffix and points the store icon methods at the JivaPlace files.
     * When images are renamed, the strings here must be changed; a naming rule will not find them.
     */
    @Source("modJivaPlaceIcon.png")
    @Override
    ImageResource modSankhyaStoreIcon();

    @Source("modJivaPlaceMediumIcon.png")
    @Override
    ImageResource modSankhyaStoreMediumIcon();

    /**
     * Declaration order means nothing in a resource bundle, so listing the Medium variant before
     * the small one changes nothing.
     */
    @Source("modCotacaoMediumIcon_Jiva.png")
    @Override
    ImageResource modCotacaoMediumIcon();

    @Source("modCotacaoIcon_Jiva.png")
    @Override
    ImageResource modCotacaoIcon();

}
