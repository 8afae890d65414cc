/*
 * Opens a window hosting a PaneLoadSimulation inside a ScrollPane, and keeps the calling
 * StageNewSimulation and a SimulationSetup for that pane to read through the getters.
 */
package view;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Stage;

import talteren.SimulationSetup;

/**
 * Ablak egy elmentett szimuláció betöltéséhez
 * 
 *
 */
public class StageLoadSimulation extends Stage {
	private final StageNewSimulation stage;//a hívó ablak
	/**
	 * StageNewSimulation's load menu item passes null here, so getSimulationSetup can return null.
	 */
	private final SimulationSetup simulationSetup;//a beállításokat tároló objektum
	private final PaneLoadSimulation paneLoadSimulation;//a betöltést kezelő pane

	/**
	 * Konstruktor
	 */
	public StageLoadSimulation(StageNewSimulation stage, SimulationSetup simulationSetup) {
		getIcons().add(new Image("view/icon.png"));
		this.stage = stage;
		this.simulationSetup = simulationSetup;
		this.setTitle("RePLaT-Chaos - Load simulation");
		// The fields are assigned before this line so the pane, given this window, can already
		// read them.
		paneLoadSimulation = new PaneLoadSimulation(this);
		
		ScrollPane pane0 = new ScrollPane();
		BorderPane pane = new BorderPane();
		pane.setCenter(paneLoadSimulation);
		
		pane0.setContent(pane);
		pane.getStyleClass().add("stage");
		
		Scene scene = new Scene(pane0);
		scene.getStylesheets().add("view/style.css");
		this.setScene(scene);
		
		this.sizeToScene();
		this.centerOnScreen();
		this.show();
		// Set after show, once the size is measured, so the window cannot grow beyond its initial
		// size.
		this.setMaxWidth(this.getWidth());
		this.setMaxHeight(this.getHeight());
	}
	
	public SimulationSetup getSimulationSetup() {
		return simulationSetup;
	}

	public StageNewSimulation getStage() {
		return stage;
	}
}
