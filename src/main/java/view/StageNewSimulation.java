package view;

import javafx.geometry.Pos;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.Stage;

import talteren.ParticleCloud;
import talteren.SimulationSetup;

/**
 * Az RePLaT-Chaos program fő ablaka
 * menüsor, és a szerkesztő pane {@link #setupPane} betöltése
 *
 */
public class StageNewSimulation extends Stage {
	private final MenuBar menuBar = new MenuBar();//a menüsor
	private final Menu mNewSimulation = new Menu("_File");
	private final javafx.scene.control.MenuItem miNewSimulationParametric = new javafx.scene.control.MenuItem("New simulation - _set parameters");
	private final javafx.scene.control.MenuItem miNewSimulationFile = new javafx.scene.control.MenuItem("New simulation - _read particles");
	private final javafx.scene.control.MenuItem miLoadSimulation = new javafx.scene.control.MenuItem("_Load simulation");
	private final Menu mAbout = new Menu("_Help");
	private final javafx.scene.control.MenuItem miAbout = new javafx.scene.control.MenuItem("About");
	private final BorderPane root = new BorderPane();//a szerkesztő pane a CENTERbe kerül
	private PaneSetup setupPane;//a szerkesztő pane (vagy paraméteres, vagy fájlos setup)
	private ParticleCloud particleCloud;//beolvasott részecskefelhő
	private SimulationSetup simulationSetup;//az új szimulációhoz beállított paraméterek
	
	private final Stage primaryStage;//a fő ablak
	private StageLoadSimulation stageLoadSimulation;//a szimuláció betöltő ablak
	
	/**
	 * Konstruktor, a menüsor és a szerkesztő pane {@link #setupPane} létrehozása
	 * 
	 * @param primaryStage a fő ablak, ebben jelenik meg a tartalom
	 */
	public StageNewSimulation(Stage primaryStage) {
		primaryStage.getIcons().add(new Image("view/icon.png"));
		
		this.primaryStage = primaryStage;
		this.mNewSimulation.setMnemonicParsing(true);
		this.miNewSimulationParametric.setMnemonicParsing(true);
		this.miNewSimulationFile.setMnemonicParsing(true);
		this.miLoadSimulation.setMnemonicParsing(true);
		this.mAbout.setMnemonicParsing(true);
		
		this.menuBar.getMenus().addAll(mNewSimulation,mAbout);//hozzáadjuk a menüpontokat
		// Binding keeps the menu bar as wide as the window when the window is resized.
		this.menuBar.prefWidthProperty().bind(primaryStage.widthProperty());//a menüsor szélessége az ablakéhoz igazodik
		this.mNewSimulation.getItems().addAll(miNewSimulationParametric,miNewSimulationFile,miLoadSimulation);//hozzáadjuk az almenüpontokat
		this.mAbout.getItems().addAll(miAbout);
		
		miNewSimulationParametric.setOnAction(event -> loadPaneSetup(true));
		miNewSimulationFile.setOnAction(event -> loadPaneSetup(false));
		// Each click opens a new load window, and only the newest one is kept in the field.
		miLoadSimulation.setOnAction(event -> stageLoadSimulation = new StageLoadSimulation(this,null));
		miAbout.setOnAction(event -> {
			Alert alert = new Alert(Alert.AlertType.INFORMATION, 
					"Copyright © 2018 Jane Example\n\n(Institute for Theoretical Physics, \nEötvös Loránd University, \nBudapest, Hungary and \nMTA-ELTE Theoretical Physics Research Group, \nBudapest, Hungary)\n\nAll rights reserved.\n\n"
					+ "The project was supported by the János Bolyai Scholarship of the Hungarian Academy of Sciences and by the National Research, Development and Innovation Office – NKFIH under grant PD-121305, FK-124256.\n\n"
					+ "User guide: http://docs.example/RePLaT/", 
				ButtonType.OK);
		alert.setTitle("About RePLaT-Chaos");
		alert.setHeaderText(null);
		((Stage) alert.getDialogPane().getScene().getWindow()).getIcons().add(new Image("view/icon.png"));
		alert.showAndWait();});
		ScrollPane pane = new ScrollPane(root);
		Scene scene = new Scene(pane);
		scene.getStylesheets().add("view/style.css");
		root.setTop(menuBar);//a gyökér tetejére kerül a menüsor
		// The menu bar must already be on top of root before the first editor goes into the
		// centre.
		loadPaneSetup(true);//alapértelmezésként a paraméteres szerkesztő
		primaryStage.setScene(scene);
		
		// Showing first makes the real width and height available. They are then clamped to the
		// primary screen's visual area, so a 1400x900 layout on a 1366x728 area becomes 1366x728,
		// and that size is then fixed as the maximum.
		primaryStage.show();
		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
		primaryStage.setWidth(Math.min(visualBounds.getWidth(),primaryStage.getWidth()));
		primaryStage.setHeight(Math.min(visualBounds.getHeight(),primaryStage.getHeight()));		
		primaryStage.setMaxWidth(primaryStage.getWidth());
		primaryStage.setMaxHeight(primaryStage.getHeight());
		primaryStage.centerOnScreen();
	}
	
	/**
	 * A szerkesztő betöltése ide centerbe
	 * 
	 * @param parametric igaz, ha paraméteres szerkesztő kell, hamis, ha a részecskéket fájlból olvassa
	 */
	private void loadPaneSetup(boolean parametric) {
		// Every call builds a fresh PaneSetup, so switching editors discards anything typed into
		// the previous one.
		setupPane = new PaneSetup(this,parametric);
		setupPane.getStyleClass().add("stage");
		setupPane.setAlignment(Pos.TOP_LEFT);
		root.setCenter(setupPane);
		// The window is resized to whichever editor was just loaded.
		primaryStage.sizeToScene();
		primaryStage.centerOnScreen();
		if(parametric) primaryStage.setTitle("RePLaT-Chaos - New simulation - set parameters");
		else primaryStage.setTitle("RePLaT-Chaos - New simulation - read particles");
	}

	public void setParticleCloud(ParticleCloud particleCloud) {
		this.particleCloud = particleCloud;
	}
	
	public ParticleCloud getParticleCloud() {
		return particleCloud;
	}
	
	public SimulationSetup getSimulationSetup() {
		return simulationSetup;
	}

	public void setSimulationSetup(SimulationSetup simulationSetup) {
		this.simulationSetup = simulationSetup;
	}
}
