/*
 * Image bundle for the application menu, where each method returns one image compiled from the
 * file named in its @Source. GWT generates the implementation at compile time from GWT.create and
 * resolves each file relative to this interface's package; a missing file stops the compilation.
 * Method names need not match file names, so renaming a method keeps its image, while renaming a
 * file needs the matching @Source changed.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface AppMenuResource extends ClientBundle {

    /**
     * Single shared bundle instance; fields in an interface are implicitly static and final, so it
     * cannot be reassigned.
     */
    public static AppMenuResource INSTANCE = GWT.create(AppMenuResource.class);
    
    /**
     * Module icons are PNG files, paired as a regular and a Medium image.
     */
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
    
    /**
     * Method and file names differ here: modGestaoIndicadoresIcon reads
     * modGestIndicadoresIcon.png, so search by file name when swapping the image.
     */
    @Source("modGestIndicadoresIcon.png")
    ImageResource modGestaoIndicadoresIcon();

    @Source("modGestIndicadoresMediumIcon.png")
    ImageResource modGestaoIndicadoresMediumIcon();
    
    @Source("modProducaoIcon.png")
    ImageResource modProducaoIcon();

    @Source("modProducaoMediumIcon.png")
    ImageResource modProducaoMediumIcon();
    
    @Source("modContabilidadeIcon.png")
    ImageResource modContabilidadeIcon();

    @Source("modContabilidadeMediumIcon.png")
    ImageResource modContabilidadeMediumIcon();
    
    @Source("modCotacaoIcon.png")
    ImageResource modCotacaoIcon();

    @Source("modCotacaoMediumIcon.png")
    ImageResource modCotacaoMediumIcon();
    
    @Source("modWmsIcon.png")
    ImageResource modWmsIcon();

    @Source("modWmsMediumIcon.png")
    ImageResource modWmsMediumIcon();
    
    @Source("modSankhyaStoreIcon.png")
    ImageResource modPlaceIcon();
    
    @Source("modSankhyaStoreMediumIcon.png")
    ImageResource modPlaceMediumIcon();
    
    @Source("modFGVIcon.png")
    ImageResource modFGVIcon();
    
    @Source("modFGVMediumIcon.png")
    ImageResource modFGVMediumIcon();
    
    /**
     * Menu entry icons from here on are GIF files rather than PNG.
     */
    @Source("folderIcon.gif")
    ImageResource folderIcon();

    @Source("appIcon.gif")
    ImageResource appIcon();

    /**
     * Each small image pairs with a regular one: smallAppIcon with appIcon, smallRelAppIcon with
     * relAppIcon and smallCadAppIcon with cadAppIcon.
     */
    @Source("smallAppIcon.gif")
    ImageResource smallAppIcon();

    @Source("relAppIcon.gif")
    ImageResource relAppIcon();

    @Source("smallRelAppIcon.gif")
    ImageResource smallRelAppIcon();

    @Source("cadAppIcon.gif")
    ImageResource cadAppIcon();

    @Source("smallCadAppIcon.gif")
    ImageResource smallCadAppIcon();

}
