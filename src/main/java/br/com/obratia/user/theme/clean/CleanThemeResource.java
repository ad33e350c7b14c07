/*
 * Gathers the clean theme's images and its external stylesheet into one ClientBundle that GWT
 * generates at compile time and exposes through INSTANCE. Each @Source path is resolved against
 * this interface's package, so renaming or removing a file must be matched here or the GWT compile
 * fails. Callers use the accessor names, which often differ from the file names, to get image URLs
 * and sizes or to inject the stylesheet, as CleanThemeEntryPoint does with externalCss.
 */
package br.com.obratia.user.theme.clean;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface CleanThemeResource extends ClientBundle {

	/**
	 * GWT.create builds the generated implementation once, when the interface is initialised, and
	 * every caller shares this instance.
	 */
	public static final CleanThemeResource INSTANCE = GWT.create(CleanThemeResource.class);
	
	@Source("logoSankhya.png")
	public ImageResource logoSankhya();
	
	/**
	 * Plain and selected forms of a filter icon; iconFilter and iconFilterSelected further down
	 * read different files, so the two pairs are not interchangeable.
	 */
	@Source("filterIcon.png")
	public ImageResource filterIcon();
	
	@Source("filterIconSelected.png")
	public ImageResource filterIconSelected();
	
	@Source("logoSnkW.png")
	public ImageResource logoSnkW();
	
	@Source("monitorIcon.png")
	public ImageResource monitorIcon();

	@Source("pluginIcon.png")
	public ImageResource pluginIcon();

	@Source("browserIcon.png")
	public ImageResource browserIcon();

	/**
	 * RepeatStyle.Both keeps this image out of the shared sprite so that CSS can tile it
	 * horizontally and vertically as a background.
	 */
	@Source("greenGradient.png")
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
	public ImageResource greenGradientBg();
	
	@Source("greenGradientOver.png")
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
	public ImageResource greenGradientOverBg();

	/**
	 * An animated GIF is served as its own image rather than being packed into the sprite, so its
	 * animation is kept.
	 */
	@Source("loadingGauge.gif")
	public ImageResource loadingGauge();
	
	/**
	 * Close buttons in a large size and in a small size, with a separate hover variant for the
	 * small one.
	 */
	@Source("bigClose.png")
	public ImageResource bigClose();

	@Source("smallClose.gif")
	public ImageResource smallClose();

	@Source("smallClose_over.gif")
	public ImageResource smallCloseOver();

	/**
	 * Up and down pointers in GIF form here, and in PNG form under tipDownArrow and tipUpArrow.
	 */
	@Source("tooltipDownArrow.gif")
	public ImageResource tooltipDownArrow();

	@Source("tooltipUpArrow.gif")
	public ImageResource tooltipUpArrow();

	@Source("tipDownArrow.png")
	public ImageResource tipDownArrow();

	@Source("tipUpArrow.png")
	public ImageResource tipUpArrow();
	
	@Source("searchIcon.png")
	public ImageResource searchIcon();

	@Source("requiredIcon.png")
	public ImageResource requiredIcon();

	/**
	 * NotStrict is required because this plain CssResource declares no class-name accessors, and
	 * the stylesheet is only ever injected whole.
	 */
	@Source("CleanThemeExternal.css")
	@CssResource.NotStrict
	public CssResource externalCss();
	
	@Source("hHolderIcon.png")
	public ImageResource hHolderIcon();

	@Source("vHolderIcon.png")
	public ImageResource vHolderIcon();

	/**
	 * Pager images come in three states per direction: normal, -over for hover and _dis for
	 * disabled. The file suffixes mix hyphens and underscores, so copy them exactly.
	 */
	@Source("nav-first.png")
	public ImageResource navFirst();

	@Source("nav-first-over.png")
	public ImageResource navFirstOver();

	@Source("nav-first_dis.png")
	public ImageResource navFirstDis();

	@Source("nav-previous.png")
	public ImageResource navPrevious();

	@Source("nav-previous-over.png")
	public ImageResource navPreviousOver();

	@Source("nav-previous_dis.png")
	public ImageResource navPreviousDis();

	@Source("nav-next.png")
	public ImageResource navNext();

	@Source("nav-next-over.png")
	public ImageResource navNextOver();

	@Source("nav-next_dis.png")
	public ImageResource navNextDis();

	@Source("btnEdit.png")
	public ImageResource btnEdit();

	@Source("btnEdit.png")
	public ImageResource btnEditDisabled();
	
	/**
	 * From here on, the enabled and disabled looks of each button are separate files read by
	 * paired accessors, such as btnRefresh and btnRefreshDisabled.
	 */
	@Source("refresh.png")
	public ImageResource btnRefresh();
	
	@Source("refreshDisabled.png")
	public ImageResource btnRefreshDisabled();
	
	@Source("icon_maximize.png")
	public ImageResource btnMaximize();
	
	@Source("icon_maximizeDisabled.png")
	public ImageResource btnMaximizeDisabled();
	
	@Source("icon_restore.png")
	public ImageResource btnRestore();
	
	@Source("icon_restoreDisabled.png")
	public ImageResource btnRestoreDisabled();
	
	@Source("btnAttach.png")
	public ImageResource btnAttach();

	@Source("btnAttachDisabled.png")
	public ImageResource btnAttachDisabled();

	@Source("btnDetach.png")
	public ImageResource btnDetach();

	@Source("btnDetachDisabled.png")
	public ImageResource btnDetachDisabled();

	/**
	 * Date and time picker buttons, including one for selecting today.
	 */
	@Source("btnSelectDate.png")	
    public ImageResource btnSelectDate();
    
    @Source("btnSelectTime.png")
    public ImageResource btnSelectTime();
    
    @Source("btnSelectDateToday.png")
    public ImageResource btnSelectDateToday();
    
	@Source("tabMoreLeft.png")
	public ImageResource tabMoreLeft();	

	@Source("tabMoreRight.png")
	public ImageResource tabMoreRight();
	
	/**
	 * One icon per gadget type, each named icon...Gadget, plus iconDefaultGadget; the tree-map
	 * icon is declared separately near the end as iconTreeMap.
	 */
	@Source("iconLineGadget.png")
    public ImageResource iconLineGadget();
	
	@Source("iconBarGadget.png")
    public ImageResource iconBarGadget();
	
	@Source("iconColumnGadget.png")
    public ImageResource iconColumnGadget();
	
	@Source("iconPieGadget.png")
    public ImageResource iconPieGadget();
	
	@Source("iconDonutGadget.png")
    public ImageResource iconDonutGadget();
	
	@Source("iconSimpleValueGadget.png")
    public ImageResource iconSimpleValueGadget();
	
	@Source("iconHtml5Gadget.png")
    public ImageResource iconHtml5Gadget();
	
	@Source("iconGeochartGadget.png")
    public ImageResource iconGeochartGadget();
	
	@Source("iconGeomapGadget.png")
    public ImageResource iconGeomapGadget();
	
	@Source("iconAreaGadget.png")
    public ImageResource iconAreaGadget();
	
	@Source("iconBubbleGadget.png")
    public ImageResource iconBubbleGadget();
	
	@Source("iconScatterGadget.png")
    public ImageResource iconScatterGadget();
	
	@Source("iconRadarGadget.png")
    public ImageResource iconRadarGadget();
	
	@Source("iconFunnelGadget.png")
    public ImageResource iconFunnelGadget();
	
	@Source("iconIReportGadget.png")
    public ImageResource iconIReportGadget();
	
	@Source("iconGridGadget.png")
    public ImageResource iconGridGadget();
	
	@Source("iconGaugeGadget.png")
    public ImageResource iconGaugeGadget();
	
	@Source("iconAnaliseRentGadget.png")
    public ImageResource iconAnaliseRentGadget();
	
	@Source("iconDefaultGadget.png")
    public ImageResource iconDefaultGadget();

	/**
	 * The accessor name drops the -mini suffix of its file.
	 */
	@Source("dropDownIcon-mini.png")
	public ImageResource dropDownIcon();	
	
	/**
	 * Single and double chevrons in each direction, read from files numbered 1 and 2.
	 */
	@Source("chevron-left-1.png")
	public ImageResource singleChevronLeftIcon();	
	
	@Source("chevron-left-2.png")
	public ImageResource doubleChevronLeftIcon();	
	
	@Source("chevron-right-1.png")
	public ImageResource singleChevronRightIcon();	

	@Source("chevron-right-2.png")
	public ImageResource doubleChevronRightIcon();	
	
	@Source("noPhotoIcon-100x100.jpg")
	public ImageResource noPhoto100x100();	
	
	@Source("noPhotoIcon-80x80.jpg")
	public ImageResource noPhoto80x80();	
	
	@Source("noPhotoIcon-40x40.jpg")
	public ImageResource noPhoto40x40();	
	
	@Source("grupoPhotoIcon-80x80.jpg")
	public ImageResource grupoPhoto80x80();	
	
	@Source("grupoPhotoIcon-40x40.jpg")
	public ImageResource grupoPhoto40x40();	
	
	/**
	 * Plain and danger variants of the same arrow.
	 */
	@Source("lightArrow.png")
	public ImageResource lightArrow();	
	
	@Source("lightArrowDanger.png")
	public ImageResource lightArrowDanger();	
	
	@Source("lightBulb.png")
	public ImageResource lightBulbIcon();	
	
	@Source("lightBulb-16x16.png")
	public ImageResource lightBulbIcon16x16();	
	
	/**
	 * 16x16 icons for information, warning, error, mail and search.
	 */
	@Source("infoIcon-16x16.png")
	public ImageResource infoIcon16x16();	

	@Source("warningIcon-16x16.png")
	public ImageResource warningIcon16x16();	

	@Source("errorIcon-16x16.png")
	public ImageResource errorIcon16x16();	
	
	@Source("mailIcon-16x16.png")
	public ImageResource mailIcon16x16();

	@Source("searchIcon-16x16.png")
	public ImageResource searchIcon16x16();
	
	@Source("chevron-1.png")
	public ImageResource chevronIcon();	
	
	@Source("report-bars14x14.png")
	public ImageResource reportBarsIcon14x14();	
	
	@Source("edit-view14x14.png")
	public ImageResource editViewIcon14x14();	
	
	@Source("iconPrint.png")
	public ImageResource iconPrint();	
	
	@Source("iconAction.png")
	public ImageResource iconAction();	
	
	@Source("iconPdf.png")
	public ImageResource iconPdf();	
	
	@Source("iconExcel.png")
	public ImageResource iconExcel();	
	
	@Source("iconCube.png")
	public ImageResource iconCube();	
	
	@Source("iconEdit.png")
	public ImageResource iconEdit();
	
	/**
	 * Arrows for first and last, the four directions, and up-to-first and down-to-last.
	 */
	@Source("iconFirst.png")
	public ImageResource iconFirst();
	
	@Source("iconLast.png")
	public ImageResource iconLast();
	
	@Source("iconArrowLeft.png")
	public ImageResource iconArrowLeft();
	
	@Source("iconArrowRight.png")
	public ImageResource iconArrowRight();
	
	@Source("iconArrowUp.png")
	public ImageResource iconArrowUp();
	
	@Source("iconArrowDown.png")
	public ImageResource iconArrowDown();
	
	@Source("iconArrowUpFirst.png")
	public ImageResource iconArrowUpFirst();
	
	@Source("iconArrowDownLast.png")
	public ImageResource iconArrowDownLast();
	
	@Source("iconFilter.png")
	public ImageResource iconFilter();
	
	@Source("iconFilterSelected.png")
	public ImageResource iconFilterSelected();

	/**
	 * Two check icon sets: the iconCheck pair and the Novo pair. checkBoxChecked and
	 * checkBoxUnchecked further down form a third set read from other files.
	 */
	@Source("iconUncheck.png")
	public ImageResource iconUncheck();

	@Source("iconCheck.png")
	public ImageResource iconCheck();	
	
	@Source("iconUncheckNovo.png")
	public ImageResource iconUncheckNovo();	

	@Source("iconCheckNovo.png")
	public ImageResource iconCheckNovo();	
	
	@Source("dropSearch.gif")
	public ImageResource iconDropSearch();

	@Source("ajax-loader.gif")
	public ImageResource iconAjaxLoader();

	/**
	 * Icons for grid mode and list mode.
	 */
	@Source("gridModeIcon16x16.png")
	public ImageResource gridModeIcon16x16();

	@Source("listModeIcon16x16.png")
	public ImageResource listModeIcon16x16();	
	
	@Source("sigmaIcon.png")
	public ImageResource sigmaIcon();	
	
	@Source("infoPB-16x16.png")
	public ImageResource infoPB16x16();	
	
	@Source("InfoIcon-48x48.png")
	public ImageResource infoIcon48x48();
	
	/**
	 * Tiled in both directions like the gradients above, so it is also kept out of the sprite.
	 */
	@Source("bgZebra.png")
	@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
	public ImageResource bgZebra();
	
	@Source("arrows-expand-pivot.png")
	public ImageResource arrowsBtnPivot();
	
	@Source("iconTreeMapGadget.png")
    public ImageResource iconTreeMap();
	
	@Source("checkbox-checked.png")
	public ImageResource checkBoxChecked();
	
	@Source("checkbox-unchecked.png")
	public ImageResource checkBoxUnchecked();
	
	@Source("icoSearchBtn.png")
	public ImageResource iconSearchBtn();
	
	@Source("arrow-down-up.png")
	public ImageResource arrowsDownUp();
	
	@Source("alertWhite.png")
	public ImageResource alertWhite();
	
	@Source("iconMenuMobile.png")
	public ImageResource iconMenuMobile();
	
	@Source("iconViewNote.png")
	public ImageResource iconViewNote();
	
	/**
	 * Unpinned and pinned states of a push pin, with the pinned one at 16x16 instead of 14x14.
	 */
	@Source("push-pin14x14.png")
	public ImageResource pushPin();	

	@Source("push-pin16x16blue.png")
	public ImageResource pushPinned();	
	
	@Source("ldap.png")
	public ImageResource ldap();
}
