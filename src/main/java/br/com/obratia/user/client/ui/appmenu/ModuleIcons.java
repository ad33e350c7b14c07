/*
 * Builds the GWT Image shown for a menu module from its AppData. An explicit icon URL takes
 * priority: repository-style URLs are rewritten into a download path, and the image is sized to 48
 * or 69 pixels square. Without a URL, the context string picks a large or medium bundled icon from
 * the shared AppMenuAppearance instance. A context that matches no branch gets the unknown icon.
 * Only MEDIUM selects the smaller variant, so LARGE and any other size value give the large one.
 */
package br.com.obratia.user.client.ui.appmenu;

import com.google.gwt.user.client.ui.Image;

public class ModuleIcons {
	/**
	 * Size selectors are compared with ==. Only MEDIUM changes behaviour, so passing LARGE or any
	 * other int yields the large variant in both the URL path and the bundled path.
	 */
	public static int LARGE = 0;
	public static int MEDIUM = 1;
	
	/**
	 * Shortcut for the large variant. appData must not be null, because both overloads read from
	 * it before any check.
	 */
	public static Image getModuleIcon(AppData appData){
		return getModuleIcon(appData,LARGE);
	}
	
	public static Image getModuleIcon(AppData appData,int size){
		// Both values are read up front. The URL is tested first, so a context with its own branch
		// still gets the URL image when a URL is present.
		String id = appData.getContexto();
		String iconURL = appData.getIconURL();
		
		if(iconURL != null){
			if(iconURL.toLowerCase().startsWith("repo://")){
				iconURL = "/mge/download.mge?fileName="+iconURL.replace("repo://", "Repo://");
			}
			Image img = new Image(iconURL);
			// Bundled icons below take their size from the image resource, but URL images are
			// sized here: 48px square for MEDIUM and 69px square for anything else.
			if(MEDIUM == size){
				img.setWidth("48px");			
				img.setHeight("48px");
			}else{
				img.setWidth("69px");			
				img.setHeight("69px");
			}
			return img;
		}
		
		// Calling equals on the literal means a null context matches no branch and reaches the
		// unknown icon instead of throwing. Every branch returns the medium getter for MEDIUM and
		// the large getter otherwise.
		if("msdweb".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModMobileMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModMobileIcon());
		}else
		if("mgecom".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModComercialMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModComercialIcon());
		}else
		if("mge".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModConfigMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModConfigIcon());
		}else
		if("mgectbz".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModContabilizacaMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModContabilizacaIcon());
		}else
		if("mgeos".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModOrdemServicoMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModOrdemServicoIcon());
		}else
		if("mgeinvent".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModInventarioMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModInventarioIcon());
		}else
		if("mgefin".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModFinanceiroMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModFinanceiroIcon());
		}else
		if("mgepesq".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModPesquisaMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModPesquisaIcon());
		}else
		if("mgepes".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModPessoalMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModPessoalIcon());
		}else
		if("mgeven".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModVendaConsultivaMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModVendaConsultivaIcon());
		}else
		if("mgewms".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModWmsMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModWmsIcon());
		}else
		if("mgepweb".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModPedidoWebMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModPedidoWebIcon());
		}else
		if("mgeliv".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModLivrosFiscaisMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModLivrosFiscaisIcon());
		}else
		if("mgeead".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModUniversidadeMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModUniversidadeIcon());
		}else
		if("mgegi".equals(id)){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModGestaoIndicadoresMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModGestaoIndicadoresIcon());
		}else
		if("mgess".equals(id) || "mgeplace".equals(id) ){
			if(MEDIUM == size){
				return new Image(AppMenuAppearance.INSTANCE.getModPlaceMediumIcon());
			}
			return new Image(AppMenuAppearance.INSTANCE.getModPlaceIcon());
		}else
			if("mgereq".equals(id) ){
				if(MEDIUM == size){
					return new Image(AppMenuAppearance.INSTANCE.getModRecrutamentoMediumIcon());
				}
				return new Image(AppMenuAppearance.INSTANCE.getModRecrutamentoIcon());
			}else
				if("mgeprod".equals(id) ){
					if(MEDIUM == size){
						return new Image(AppMenuAppearance.INSTANCE.getModProducaoMediumIcon());
					}
					return new Image(AppMenuAppearance.INSTANCE.getModProducaoIcon());
				}else
					if("mgecontab".equals(id) ){
						if(MEDIUM == size){
							return new Image(AppMenuAppearance.INSTANCE.getModContabilidadeMediumIcon());
						}
						return new Image(AppMenuAppearance.INSTANCE.getModContabilidadeIcon());
					}else
						if("mgecot".equals(id) ){
							if(MEDIUM == size){
								return new Image(AppMenuAppearance.INSTANCE.getModCotacaoMediumIcon());
							}
							return new Image(AppMenuAppearance.INSTANCE.getModCotacaoIcon());
						}else
							if("mgefgv".equals(id) ){
								if(MEDIUM == size){
									return new Image(AppMenuAppearance.INSTANCE.getModFGVMediumIcon());
								}
								return new Image(AppMenuAppearance.INSTANCE.getModFGVIcon());
							}else{
								if(MEDIUM == size){
									return new Image(AppMenuAppearance.INSTANCE.getModUnknowMediumIcon());
								}
								return new Image(AppMenuAppearance.INSTANCE.getModUnknowIcon());
							}
	}
	
	

}
