/*
 * Shows a list of GenericData as cards inside a ScrollPager, each row rendered by GenericItemCell
 * as a static HTML string built from GWT widgets, with each card's text, image and size supplied
 * by a PersonalizedItemCell. A single-selection model passes the picked item to a
 * SelectionItemHandler unless setSelectedItem has raised a one-shot flag. setPersonalizedItemCell
 * must be called before any row renders, because render uses it without a null check.
 */
package br.com.obratia.user.client.ui.list;

import br.com.obratia.user.client.ui.GenericData;
import br.com.obratia.user.client.ui.ScrollPager;
import br.com.obratia.user.theme.clean.gwt.CellListResource;
import br.com.obratia.user.util.ColorUtil;
import br.com.obratia.user.util.StringUtils;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SingleSelectionModel;

import java.util.List;

public class ListView extends Composite {
  private ScrollPager                                    pager;
  private GenericItemCell                                itemCell;
  private CellList<GenericData>                          cellList;
  private ListDataProvider<GenericData>                  dataprovider;
  private PersonalizedItemCell                           personalizedItemCell;
  private SelectionItemHandler                           selectionItemhandler;
  private com.google.gwt.user.cellview.client.CellList.Resources theme;
  /**
   * One-shot flag: when true the next selection change skips the handler, and every selection
   * change event clears it.
   */
  private boolean                                        disableFireChange;

  /**
   * Keeps the current data provider only to know the list length when deciding which rows get a
   * bottom border.
   */
  public static class GenericItemCell extends AbstractCell<GenericData> {
    private ListDataProvider<GenericData> dataprovider;
    private PersonalizedItemCell          personalized;

    public GenericItemCell() {
      super();
    }

    public void setPersonalizedItemCell(PersonalizedItemCell personalized) {
      this.personalized = personalized;
    }

    public void setDataProvider(ListDataProvider<GenericData> dp) {
      this.dataprovider = dp;
    }

    /**
     * Null becomes empty markup; anything else goes through SimpleHtmlSanitizer, which keeps a
     * small set of simple tags and escapes the rest.
     */
    private static SafeHtml toHtml(String html) {
      return html == null ? SafeHtmlUtils.EMPTY_SAFE_HTML : SimpleHtmlSanitizer.sanitizeHtml(html);
    }
    
    /**
     * The widgets built here are never attached; only the panel's outer HTML is appended, so
     * markup and styles carry over but no widget behaviour does.
     */
    @Override
    public void render(Cell.Context context, GenericData value, SafeHtmlBuilder sb) {
      
      HorizontalPanel hpanel = new HorizontalPanel();
      hpanel.setWidth("100%");

      hpanel.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);
      hpanel.getElement().getStyle().setPaddingRight(5, Style.Unit.PX);
      hpanel.getElement().getStyle().setPaddingBottom(5, Style.Unit.PX);
      hpanel.getElement().getStyle().setPaddingTop(5, Style.Unit.PX);
      // borda embaixo
      if (context.getIndex() < dataprovider.getList().size() - 1) {
        // Every row but the last gets a bottom border: with three items, indices 0 and 1 pass
        // index < 2, index 2 does not.
        hpanel.addStyleName("border-bottom");
      }

      // A null size means the 70px default, used both for the card and for the table cell width.
      String personalizedSize = personalized.getCardSizePX(value);

      // imagem
      if (personalized.getCardImage(value) != null) {
        Image img = new Image();
        img.setUrl(personalized.getCardImage(value));
        if (personalizedSize != null) {
          img.setWidth(personalizedSize);
          img.setHeight(personalizedSize);
        } else {
          img.addStyleName("data-card-70x70");
          img.setWidth("70px");
          img.setHeight("70px");
        }
        hpanel.add(img);
        hpanel.setCellWidth(img, personalizedSize != null ? personalizedSize : "70px");
      // nickName
      } else {
        // With no image URL, getTitle must not return null, since toUpperCase would throw. The
        // final regex keeps only A to Z, so a string reaching it as OBRA NOVA leaves as OBRANOVA,
        // which seeds the colour.
        String title = personalized.getTitle(value);
        
        title = title.toUpperCase();
        title = StringUtils.removeSpecialChars(title);
        title = title.replaceAll("[^A-Z]", "");

        SimplePanel divColor = new SimplePanel();
        divColor.getElement().getStyle().setBackgroundColor(ColorUtil.textToColor(title));
        if (personalizedSize != null) {
          divColor.setWidth(personalizedSize);
          divColor.setHeight(personalizedSize);
        } else {
          divColor.addStyleName("data-card-70x70");
        }
        // Takes at most three letters: OBRANOVA gives OBR, and a title with no letters gives an
        // empty label instead of an error.
        Label nickname = new Label(title.substring(0, Math.min(3, title.length())));
        divColor.add(nickname);
        hpanel.add(divColor);
        hpanel.setCellWidth(divColor, personalizedSize != null ? personalizedSize : "70px");        
      }

      VerticalPanel vpanel = new VerticalPanel();

      vpanel.getElement().getStyle().setPaddingLeft(5, Style.Unit.PX);

      // Titulo
      HTML htmlTitle = new HTML(toHtml(personalized.getTitle(value)));
      // The text column shows the original title and content, sanitized, not the stripped
      // initials.
      vpanel.add(htmlTitle);

      // Conteudo
      HTML htmlText = new HTML(toHtml(personalized.getContent(value)));
      vpanel.add(htmlText);

      hpanel.add(vpanel);

      sb.appendHtmlConstant(hpanel.getElement().getString());

    }
  }

  public static interface SelectionItemHandler {
    public void onSelected(GenericData value);
  }

  /**
   * Strategy that supplies each card's content; the two non-abstract getters return null by
   * default, which selects the initials block and the 70px size.
   */
  public abstract static class PersonalizedItemCell {

    public abstract String getTitle(GenericData value);

    public abstract String getContent(GenericData value);

    public String getCardImage(GenericData value) {
      return null;
    };

    public String getCardSizePX(GenericData value){
      return null;
    }

    public void configWidget(Widget widget, GenericData value) {
    };
  }

  public ListView() {
    this((com.google.gwt.user.cellview.client.CellList.Resources) GWT.create(CellListResource.class));
  }

  /**
   * Sets the pager to fill its parent, then builds the list, which sets the pager's display,
   * before initWidget makes the pager this composite's root.
   */
  public ListView(CellList.Resources theme) {
    this.theme = theme;
    this.pager = new ScrollPager();
    this.pager.addStyleName("mini-scroll");
    this.pager.setWidth("100%");
    this.pager.setHeight("100%");
    this.pager.getElement().getStyle().setProperty("outline", "none");
    createList();
    initWidget(pager);
  }

  private void createList() {
    this.itemCell = new GenericItemCell();
    this.cellList = new CellList<GenericData>(itemCell, theme);
    this.cellList.setWidth("100%");

    final SingleSelectionModel<GenericData> selectionModel = new SingleSelectionModel<GenericData>();
    this.cellList.setSelectionModel(selectionModel);
    selectionModel.addSelectionChangeHandler(new SelectionChangeEvent.Handler() {
      @Override
      public void onSelectionChange(SelectionChangeEvent event) {

        GenericData selected = selectionModel.getSelectedObject();
        // A null selection, as after cleanSelection, and a missing handler are both skipped, as is
        // any change flagged by setSelectedItem.
        if (!disableFireChange && selected != null && selectionItemhandler != null) {
          selectionItemhandler.onSelected(selected);
        }

        // Resetting after each event makes the suppression last for one change only.
        disableFireChange = false;
      }
    });

    Label lblSemInformacao = new Label("Nenhuma informação");
    lblSemInformacao.setWidth("100%");
    lblSemInformacao.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
    lblSemInformacao.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
    lblSemInformacao.addStyleName("noInfoLabel");
    this.cellList.setEmptyListWidget(lblSemInformacao);
    this.pager.setDisplay(cellList);

    // An empty provider is connected at first so the list has a data source before setData is
    // called.
    dataprovider = new ListDataProvider<GenericData>();
    dataprovider.addDataDisplay(cellList);
    this.itemCell.setDataProvider(dataprovider);
  }

  public void setSelectedItem(GenericData data) {
    // The flag is raised only when data is not yet selected, since only then does setSelected
    // change the model and fire the event that clears it; otherwise the flag could linger and
    // swallow the next user pick.
    this.disableFireChange = !this.cellList.getSelectionModel().isSelected(data);
    this.cellList.getSelectionModel().setSelected(data, true);
  }

  public CellList<GenericData> getCellListBase() {
    return cellList;
  }

  public void setSelectionItemHandler(SelectionItemHandler handler) {
    this.selectionItemhandler = handler;
  }

  /**
   * Any resulting change event finds no selected object, so the handler is not called.
   */
  public void cleanSelection() {
    ((SingleSelectionModel<GenericData>) this.cellList.getSelectionModel()).clear();
  }

  public void setData(List<GenericData> data) {
    // Page size equals the list length so every item sits on one page and render indices match the
    // last-row check; a null list throws here.
    this.cellList.setPageSize(data.size());
    this.cellList.setRowCount(data.size(), true);
    // The old provider is detached before the new one is attached, so only one feeds the list, and
    // the cell is then given the new one.
    this.dataprovider.removeDataDisplay(cellList);
    this.dataprovider = new ListDataProvider<GenericData>(data);
    this.dataprovider.addDataDisplay(cellList);
    this.itemCell.setDataProvider(dataprovider);
  }

  /**
   * Returns the provider current at call time; setData replaces it, so a reference held earlier
   * stops driving the list.
   */
  public ListDataProvider<GenericData> getData() {
    return dataprovider;
  }

  /**
   * Must be called before the list first renders rows.
   */
  public void setPersonalizedItemCell(PersonalizedItemCell personalized) {
    this.personalizedItemCell = personalized;
    this.itemCell.setPersonalizedItemCell(personalizedItemCell);
  }

}
