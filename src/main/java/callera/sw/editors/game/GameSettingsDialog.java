/*
 * Shows the game settings pages behind a vertical column of toggle buttons, one button per tab.
 * load fills an ordered map of tabs once, with each tab's inclusion gated by AppCapabilities, and
 * each tab creates its page lazily through a Supplier on first open. createContentPanel must run
 * after load; it builds the button bar from the map, prepares the game properties dialog whose
 * main page backs the game tab, and opens that tab. switchToPage maps alias names onto a host tab,
 * swaps the center component, then asks the host page for a sub-view. Both OK and cancel save
 * every loaded page and hide the dialog.
 */
package callera.sw.editors.game;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedHashMap;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import callera.sw.SW;
import callera.sw.app.modes.AppCapabilities;
import callera.sw.editors.game.advanced.AdvancedPage;
import callera.sw.editors.game.advanced.DesktopPage;
import callera.sw.editors.game.advanced.ExtensionsPage;
import callera.sw.editors.game.atlas.AtlasPage;
import callera.sw.editors.game.attributes.AttributesPage;
import callera.sw.editors.game.cgroups.CollisionGroupsPage;
import callera.sw.editors.game.controls.ControlsPage;
import callera.sw.editors.game.mobile.MobilePage;
import callera.sw.editors.game.preloader.PreloaderPage;
import callera.sw.editors.game.settings.GamePropertiesDialog;
import callera.sw.lnf.Theme;
import callera.sw.loc.LanguagePack;
import callera.sw.util.Loader;
import callera.sw.util.Util;
import callera.sw.util.comp.ButtonBarFactory;
import callera.sw.util.comp.GroupButton;
import callera.sw.util.dg.CalleraDialog;
import callera.sw.util.gfx.ImageUtil;

public class GameSettingsDialog extends CalleraDialog
{
	private static final LanguagePack lang = LanguagePack.get();
	/**
	 * The width also caps the button bar's size below.
	 */
	private static final int BUTTON_WIDTH = 70;
	private static final int BUTTON_HEIGHT = 57;

	/**
	 * These aliases are not tab keys. switchToPage maps each one onto the tab that hosts it and
	 * then opens a sub-view there.
	 */
	public static final String CERTS_PAGE = "Certificates";
	public static final String CERTS_PAGE2 = "Certificates2";
	public static final String TOUCH_PAGE = "Touch";
	public static final String JOYSTICK_PAGE = "Joystick";
	public static final String VERSIONS_PAGE = "Versions";
	public static final String ADD_ADDON = "Add addon";
	public static final String WINDOWS_PAGE = "Windows";
	public static final String MAC_PAGE = "Mac";

	/**
	 * Tab keys double as language keys: GameSettingsTab looks up its label with lang.get on the
	 * key, and the same key indexes settingsTabs.
	 */
	public static final String GAME_PAGE = "library.settings";
	public static final String ATTRIBUTES_PAGE = "library.attributes";
	public static final String CONTROLS_PAGE = "library.controls";
	public static final String GROUPS_PAGE = "library.groups";
	public static final String WEB_PAGE = "library.web";
	public static final String DESKTOP_PAGE = "library.desktop";
	public static final String PRELOADER_PAGE = "library.preloader";
	public static final String MOBILE_PAGE = "library.mobile";
	public static final String ATLAS_PAGE = "library.atlas";
	public static final String EXTENSIONS_PAGE = "library.addons";
	
	private JPanel buttonBar;
	private GamePropertiesDialog gameDialog;
	
	private GameSettingsTab<GamePropertiesDialog.GamePropertiesMainPage> gameTab;
	private GameSettingsTab<AttributesPage> attributesTab;
	private GameSettingsTab<ControlsPage> controlsTab;
	private GameSettingsTab<CollisionGroupsPage> groupsTab;
	private GameSettingsTab<AdvancedPage> webTab;
	private GameSettingsTab<DesktopPage> desktopTab;
	private GameSettingsTab<PreloaderPage> preloaderTab;
	private GameSettingsTab<MobilePage> mobileTab;
	private GameSettingsTab<AtlasPage> atlasTab;
	private GameSettingsTab<ExtensionsPage> extensionsTab;

	private GameSettingsPage currentPage;
	private JButton okButton;
	/**
	 * This image is tiled as the background of the button bar.
	 */
	private final BufferedImage img = ImageUtil.getBufferedImage(Loader.loadIcon("res/patterns/metal.png").getImage());
	private ButtonGroup buttonGroup;
	
	/**
	 * Insertion order sets the order of the buttons, and the order in which save and reset visit
	 * the tabs.
	 */
	private LinkedHashMap<String, GameSettingsTab<?>> settingsTabs;

	public GameSettingsDialog(JFrame owner)
	{
		super(owner, lang.get("gamecenter.props"), 850, 650);
	}
	
	public static GameSettingsDialog loadGameSettings(){
		return new GameSettingsDialog(SW.get());
	}
	
	/**
	 * This reuses the instance held by SW. A named start page goes through switchToPage; otherwise
	 * the current page is refreshed, or the game tab opens if none is open yet.
	 */
	public static GameSettingsDialog showGameSettings(JFrame owner, String startPage) {
		GameSettingsDialog gameSettingsDialog = SW.get().getGameSettingsDialog();

		if (startPage != null) {
			gameSettingsDialog.switchToPage(startPage);
		} else {
			gameSettingsDialog.refreshPage();
		}

		gameSettingsDialog.setVisible(true);

		return gameSettingsDialog;
	}

	@Override
	public void cancel()
	{
		// Dismissing the dialog behaves exactly like OK, so edits are saved, not discarded.
		ok();
	}
	
	public void ok()
	{
		save();
		setVisible(false);
	}
	
	public void save()
	{
		// Only pages opened at least once exist; a tab never opened has nothing to save.
		for(GameSettingsTab<?> tab : settingsTabs.values()){
			if(tab.isLoaded()){
				tab.page.save();
			}
		}
	}
	
	public void reset()
	{
		// After this, SW no longer hands out this dialog. Each loaded page is set to null, so a
		// later openPage builds a fresh page through its supplier.
		SW.get().setGameSettingsDialog(null);
		
		for(GameSettingsTab<?> tab : settingsTabs.values()){
			if(tab.isLoaded()){
				tab.page.reset();
				tab.page = null;
			}
		}
	}
	
	public void load(){
		SW.get().setGameSettingsDialog(this);
		
		// The map is built only once; later calls just register the dialog with SW again.
		if(settingsTabs == null){
			settingsTabs = new LinkedHashMap<String, GameSettingsTab<?>>();
			// This supplier reads gameDialog, which is set only in createContentPanel. The game
			// tab therefore cannot be opened before that point.
			gameTab = new GameSettingsTab<GamePropertiesDialog.GamePropertiesMainPage>(GAME_PAGE, Loader.loadIcon("res/global/settings-game.png"), () -> getGameDialog().getMainPage());
			attributesTab = new GameSettingsTab<AttributesPage>(ATTRIBUTES_PAGE, Loader.loadIcon("res/global/settings-attribute.png"), () -> new AttributesPage());
			controlsTab = new GameSettingsTab<ControlsPage>(CONTROLS_PAGE, Loader.loadIcon("res/global/settings-controls.png"), () -> new ControlsPage());
			groupsTab = new GameSettingsTab<CollisionGroupsPage>(GROUPS_PAGE, Loader.loadIcon("res/global/settings-collision.png"), () -> new CollisionGroupsPage());
			webTab = new GameSettingsTab<AdvancedPage>(WEB_PAGE, Loader.loadIcon("res/global/settings-web.png"), () -> new AdvancedPage());
			desktopTab = new GameSettingsTab<DesktopPage>(DESKTOP_PAGE, Loader.loadIcon("res/global/settings-desktop.png"), () -> new DesktopPage());
			preloaderTab = new GameSettingsTab<PreloaderPage>(PRELOADER_PAGE, Loader.loadIcon("res/global/settings-loading.png"), () -> new PreloaderPage());
			mobileTab = new GameSettingsTab<MobilePage>(MOBILE_PAGE, Loader.loadIcon("res/global/settings-mobile.png"), () -> new MobilePage());
			atlasTab = new GameSettingsTab<AtlasPage>(ATLAS_PAGE, Loader.loadIcon("res/global/settings-atlas.png"), () -> new AtlasPage());
			extensionsTab = new GameSettingsTab<ExtensionsPage>(EXTENSIONS_PAGE, Loader.loadIcon("res/global/settings-ext.png"),() -> new ExtensionsPage());
			
			// The put order sets the button order. A tab left out by AppCapabilities gets no
			// button, and switchToPage ignores its key.
			settingsTabs.put(GAME_PAGE, gameTab);
			if(AppCapabilities.get().webSettingsEnabled())
			settingsTabs.put(WEB_PAGE, webTab);
			if(AppCapabilities.get().allMobileEnabled())
			settingsTabs.put(MOBILE_PAGE, mobileTab);
			if(AppCapabilities.get().desktopSettingsEnabled())
			settingsTabs.put(DESKTOP_PAGE, desktopTab);
			if(AppCapabilities.get().preloaderEnabled())
			settingsTabs.put(PRELOADER_PAGE, preloaderTab);
			
			settingsTabs.put(ATTRIBUTES_PAGE, attributesTab);
			if(AppCapabilities.get().controlsEnabled())
			settingsTabs.put(CONTROLS_PAGE, controlsTab);
			settingsTabs.put(GROUPS_PAGE, groupsTab);
			if(AppCapabilities.get().atlasesEnabled())
			settingsTabs.put(ATLAS_PAGE, atlasTab);
			if(AppCapabilities.get().engineExtensionsEnabled())
			settingsTabs.put(EXTENSIONS_PAGE, extensionsTab);
		}
	}
	
	private void refreshPage()
	{
		// The first show with no page open falls back to the game tab.
		if (currentPage == null) {
			switchToPage(GAME_PAGE);
		} else {
			currentPage.refresh(this);
		}
	}
	
	@Override
	public JComponent createContentPanel()
	{
		// load must come first, since the button bar is built from settingsTabs.
		load();
		
		JPanel pane = createVerticalButtonBar();
		add(pane, BorderLayout.LINE_START);
		
		// This must precede gameTab.openPage below, whose supplier calls
		// getGameDialog().getMainPage().
		gameDialog = GamePropertiesDialog.getEditGameDialog(SW.get());
		// Save-as first runs ok, which saves all loaded pages and hides the dialog, before the
		// application's save-as.
		gameDialog.getSaveAsButton().setAction(new AbstractAction(lang.get("menu.file.saveas")) {
			public void actionPerformed(ActionEvent e) {
				ok();
				SW.get().getApp().saveAs();
			}
		});
		
		gameDialog.resetGameName();
		
		// Initialize the GAME tab
		gameTab.button.setSelected(true);
		currentPage = gameTab.openPage();

		return (JPanel)currentPage;
	}
	
	public JPanel createVerticalButtonBar()
	{
		buttonBar = new JPanel()
		{
			public void paintComponent(Graphics g)
			{
				Graphics2D g2 = (Graphics2D) g;
				// Anchoring the texture at the origin with the image's own size repeats the tile
				// from the top-left across the whole bar.
				Rectangle2D tr = new Rectangle2D.Double(0, 0, img.getWidth(null), img.getHeight(null));
				TexturePaint tp = new TexturePaint(img, tr);
				g2.setPaint(tp);
				g2.fill(new Rectangle(0, 0, getWidth(), getHeight()));
			}
		};	
		
		buttonBar.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new Color(0x333333)));
		buttonBar.setLayout(new BoxLayout(buttonBar, BoxLayout.Y_AXIS));
		buttonBar.setBackground(Theme.DARK_BG_COLOR);
		buttonBar.setMaximumSize(new Dimension(BUTTON_WIDTH, 1000));
		buttonBar.setMinimumSize(new Dimension(BUTTON_WIDTH, 100));
		
		buttonGroup = new ButtonGroup();
		
		for(GameSettingsTab<?> tab : settingsTabs.values()){
			// The button is stored back into its tab so switchToPage can select it. Tabs missing
			// from the map never get a button.
			buttonBar.add(tab.button = createButton(tab.key, tab.name, tab.icon));
		}		
		return buttonBar;
	}
	
	public JToggleButton createButton(String key, String name, ImageIcon icon)
	{
		icon = Loader.resizeIcon(icon, 0.7f);
		
		JToggleButton button = new JToggleButton()
		{
			public void paintComponent(Graphics g)
			{
				// An unselected button paints normally with dimmer text. A selected one fills grey
				// first, so the icon and text drawn by super land on top of it.
				if(!isSelected())
				{
					super.paintComponent(g);
					setForeground(Theme.TEXT_COLOR.darker());
					return;
				}
	
				g.setColor(new Color(0x666666));
				setForeground(Theme.TEXT_COLOR); 
				g.fillRect(0, 0, getWidth(), getHeight());
				super.paintComponent(g);
			}
		};
		button.setIconTextGap(8);
		button.setContentAreaFilled(false);
		button.setFocusPainted(false);	

		button.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0x454545)), BorderFactory.createMatteBorder(0, 0, 1, 0, new Color(0x333333))));

		button.setHorizontalAlignment(SwingConstants.CENTER);
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.setHorizontalTextPosition(SwingConstants.CENTER);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);

		button.setForeground(Theme.TEXT_COLOR.darker());
						
		button.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		button.setMaximumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		button.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		
		// setAction takes the button's text and icon from the action, so the name and resized icon
		// given here are what appear. A click switches to this tab's key.
		button.setAction(new AbstractAction(name, icon) {
			public void actionPerformed(ActionEvent e) {
				switchToPage(key);
			}
		});
		
		if(Util.isLinux())
		{
			button.setFont(SW.get().getFonts().getToolbarFont());
		}

		// The ButtonGroup keeps at most one tab button selected at a time.
		buttonGroup.add(button);
		return button;
	}

	@Override
	public JPanel createButtonPanel()
	{
		// The field is kept so setEnabledButton can toggle it; it stays null until this method
		// runs.
		okButton = new GroupButton(0);
		okButton.setAction(new AbstractAction(lang.get("globals.ok")) {
			public void actionPerformed(ActionEvent e) {
				ok();
			}
		});
		
		return ButtonBarFactory.createCurvedButtonBar(this, new AbstractButton[]{okButton}, 0);
	}

	/**
	 * The bound on T lets a page be added as a component and refreshed as a GameSettingsPage. page
	 * stays null until the first openPage call.
	 */
	public class GameSettingsTab<T extends JPanel & GameSettingsPage>
	{
		private String key;
		private String name;
		private ImageIcon icon;
		private JToggleButton button;
		
		private Supplier<T> pageLoader;
		private T page;
		
		public GameSettingsTab(String key, ImageIcon icon, Supplier<T> pageLoader)
		{
			this.key = key;
			this.name = lang.get(key);
			this.icon = icon;
			this.pageLoader = pageLoader;
		}
		
		public boolean isLoaded()
		{
			return (page != null);
		}
		
		public T openPage()
		{
			// The first call creates the page through the supplier and later calls reuse it.
			// Either way the page is refreshed against this dialog.
			if(page == null){
				page = pageLoader.get();
			}
			page.refresh(GameSettingsDialog.this);
			return page;
		}
		
		public T getPage()
		{
			return page;
		}
	}
	
	public void switchToPage(String pageName)
	{
		String tabName = pageName;
		
		// For example, CERTS_PAGE opens the mobile tab, and then switchToCerts is called on its
		// page. Names with no case here are used as tab keys as they stand.
		switch(pageName)
		{
		case CERTS_PAGE:
		case CERTS_PAGE2:
		case TOUCH_PAGE:
		case JOYSTICK_PAGE:
		case VERSIONS_PAGE:
			tabName = MOBILE_PAGE;
			break;
		case MAC_PAGE:
		case WINDOWS_PAGE:
			tabName = DESKTOP_PAGE;
			break;
		case ADD_ADDON:
			tabName = ATTRIBUTES_PAGE;
			break;
		}

		GameSettingsTab<?> tabToOpen = settingsTabs.get(tabName);
		// Names that load never registered end here, and the current page stays. This includes an
		// alias whose host tab is disabled by AppCapabilities.
		if (tabToOpen == null) {
			return;
		}
		
		if(currentPage != null)
		{
			// The old page is removed before the new one is added at center, so BorderLayout holds
			// only one page there.
			remove((JComponent) currentPage);
		}
		
		currentPage = tabToOpen.openPage();
		tabToOpen.button.setSelected(true);
		
		// Only an alias differs from its tab name. The host page was just loaded by openPage, so
		// its page field is non-null here.
		if(!pageName.equals(tabName))
		{
			if(pageName.equals(CERTS_PAGE))
			{
				mobileTab.page.switchToCerts();
			}
			else if(pageName.equals(CERTS_PAGE2))
			{
				mobileTab.page.switchToCerts2();
			}
			else if(pageName.equals(TOUCH_PAGE))
			{
				mobileTab.page.switchToTouch();
			}
			else if(pageName.equals(JOYSTICK_PAGE))
			{
				mobileTab.page.switchToJoystick();
			}
			else if(pageName.equals(VERSIONS_PAGE))
			{
				mobileTab.page.switchToVersion();
			}
			
			else if(pageName.equals(MAC_PAGE))
			{
				desktopTab.page.switchToMac();
			}
			else if(pageName.equals(WINDOWS_PAGE))
			{
				desktopTab.page.switchToWindows();
			}
			else if(pageName.equals(ADD_ADDON))
			{
				// The attributes page is asked to add an addon, with an empty string passed.
				attributesTab.page.addAddon("");
			}
		}
		
		add((JComponent) currentPage, BorderLayout.CENTER);
		
		// Both the content pane and the new page are revalidated and repainted so the layout picks
		// up the swapped center component.
		JPanel panel = (JPanel) getContentPane();
		panel.revalidate();
		panel.repaint();
		
		panel = (JPanel) currentPage;
		panel.revalidate();
		panel.repaint();
		
		revalidate();
		repaint();
	}
	
	public GamePropertiesDialog getGameDialog(){
		return this.gameDialog;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends JPanel & GameSettingsPage> GameSettingsTab<T> getTab(String name) {
		return (GameSettingsTab<T>) settingsTabs.get(name);
	}
	
	public void showNewGameAttributeDialog()
	{
		// This goes through the ADD_ADDON alias, which opens the attributes tab and then calls
		// addAddon.
		switchToPage(ADD_ADDON);
	}

	public void setEnabledButton(boolean state)
	{
		// okButton exists only after createButtonPanel has run.
		okButton.setEnabled(state);
	}
}
