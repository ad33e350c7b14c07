/*
 * Builds a demo form of five SearchText fields, each bound to an entity name and laid out by a
 * FormFlow under a heading. Two fields also get an ExternalCriteria callback that returns a fresh
 * query object on each call, one adding a SQL fragment and the other adding an extra key with a
 * fixed value.
 */
package br.com.obratia.user.client.ui.showcase;

import br.com.obratia.user.client.ui.FormFlow;
import br.com.obratia.user.client.ui.search.SearchText;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.VerticalPanel;

/**
 * Demonstração do componente {@link SearchText}.
 * 
 */
public class ShowcaseSearchText extends Composite {
	public ShowcaseSearchText() {
		FormFlow form = new FormFlow();

		SearchText searchTextUsuario = new SearchText();
		searchTextUsuario.setEntityName("Usuario");
		searchTextUsuario.setExternalCriteria(new SearchText.ExternalCriteria() {
			
			@Override
			public SearchText.ExternalCriteriaQuery getExternalCriteria() {
				// A new ExternalCriteriaQuery is created per call, so repeated calls never
				// accumulate fragments from earlier ones.
				SearchText.ExternalCriteriaQuery query = new SearchText.ExternalCriteriaQuery();
				
				// Exemplo de critério external criteria.
				query.appendSql("this.DTLIMACESSO IS NULL");
				
				return query;
			}
		});
		// The three-argument addItem overload with true is used here and for ItemNota, Produto and
		// TOP; only Parceiro uses the two-argument form.
		form.addItem("Usu\u00e1rio", searchTextUsuario, true);

		SearchText searchTextParceiro = new SearchText();
		searchTextParceiro.setEntityName("Parceiro");
		form.addItem("Parceiro", searchTextParceiro);
		
		SearchText searchTextItemNota = new SearchText();
		searchTextItemNota.setEntityName("ItemNota");
		searchTextItemNota.setExternalCriteria(new SearchText.ExternalCriteria() {
			
			@Override
			public SearchText.ExternalCriteriaQuery getExternalCriteria() {
				
				SearchText.ExternalCriteriaQuery q = new SearchText.ExternalCriteriaQuery();
				
				// Exemplo de outras chaves para consulta.
				q.addOtherPk("NUNOTA", "70697");
				
				return q;
			}
		});
		// The number in this caption matches the NUNOTA value added as an extra key in the
		// callback above, so the two must change together.
		form.addItem("Item Nota [70697]", searchTextItemNota, true);
		
		SearchText searchTextProduto = new SearchText();
		searchTextProduto.setEntityName("Produto");
		form.addItem("Produto", searchTextProduto, true);
		
		SearchText searchTextTOP = new SearchText();
		searchTextTOP.setEntityName("TipoOperacao");
		form.addItem("TOP", searchTextTOP, true);

		VerticalPanel vPanel = new VerticalPanel();
		vPanel.setSpacing(10);
		vPanel.add(new HTML(
				"<b>Showcase do componente SearchText (Componente de pesquisa).</b> </br></br>"
						+ " Fonte: br.com.obratia.user.client.ui.showcase.ShowcaseSearchText"));
		vPanel.add(form);

		super.initWidget(vPanel);
	}
}
