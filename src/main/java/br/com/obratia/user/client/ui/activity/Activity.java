package br.com.obratia.user.client.ui.activity;

import com.google.gwt.user.client.ui.MenuItem;

import java.util.List;

/**
 * Define o contrato básico para uma janela.
 */
public interface Activity {
	
	/**
	 * Define o nome da janela que encapsula uma tab.
		Deve ser única para poder ser acessada quando um usuário carregar diretamente a URL. Não utilizar símbolos ou
		espaços.
	 */
	public String getActivityName();
	
	/**
	 * Função disparada automaticamente quando a janela está pronta para ser aberta.
	 * @param token
	 */
	public void run(String token);
	
	/**
	 * Called by ActivityNavigation before another activity runs, including a rerun of the same
	 * one.
	 */
	public void finish();
	
	/**
	 * Context menu items of the activity.
	 */
	public List<MenuItem> getContexMenu();
}
