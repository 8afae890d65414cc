package view;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.WindowEvent;

import talteren.MissingVarException;
import talteren.ParticleCloud;
import talteren.Simulation;
import talteren.SimulationEventListener;
import talteren.SimulationSetup;

/**
 * az új szimuláció megjelenítési ablakának kialakítása, hozzáfűzve a szükséges listenereket
 * 
 *
 */
public class StagePlayNewSimulation extends StagePlaySimulation {
	/**
	 * Runs the Simulation on its own thread and passes UI updates to the JavaFX thread with
	 * Platform.runLater.
	 */
	private final StageNewSimulation stage;//melyik stage hozta létre
	private final SimulationSetup simulationSetup;	//a beállított paraméterek
	private final ParticleCloud particleCloud;//szimulálandó részecskefelhő
	private final Simulation simulation;//szimuláció
	private final int displayParticles;//kirajzolandó részecskék
	private int it = 0;//az aktuális időlépés
	private String time = "";//és az ehhez az időlépéshez tartozó időpont
	private final StringProperty errorMessage = new SimpleStringProperty();//hiba (ha volt)
	private final String fileContinents;//a kontinensek fájlja
	private final Thread th;//a szimulációt futtató szál
	private boolean error = false;//bekövetkezett-e szimuláció közben hiba
	private final BooleanProperty freshend = new SimpleBooleanProperty(true);//igaz, ha a felület előző frissítése befejeződött
	private final PanePlayNewSimulation panePlayNewSimulation;//szabályozó felület
	
	/**
	 * az új szimuláció szabályozásáért és kirajzolásáért felelős ablak, hozzáfűzi a szükséges listenereket, létrehozza a szimuláció szálát
	 * 
	 * @param simulationSetup {@link #simulationSetup}
	 * @param particleCloud {@link #particleCloud}
	 * @param displayParticles {@link #displayParticles} 
	 */
	public StagePlayNewSimulation(StageNewSimulation stage, SimulationSetup simulationSetup, ParticleCloud particleCloud, int displayParticles) throws IOException, MissingVarException {
		// Closing blocks until the simulation thread ends. If start() was never called, join()
		// returns at once.
		setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent event) {
				if(simulation!=null) {//bezáráskor leállítjuk a szimulációt és megvárjuk a szálat
					simulation.endSimulation();
						try {
							th.join();
							} catch (InterruptedException ex) {
								Thread.currentThread().interrupt();}}}});
		
		getIcons().add(new Image("view/icon.png"));
		
		this.stage = stage;
		this.simulationSetup = simulationSetup;
		this.particleCloud = particleCloud;
		this.displayParticles = displayParticles;
		
		fileContinents = DisplaySettings.FILE_CONTINENTS;
		simulation = new Simulation(particleCloud, simulationSetup);
		// The bidirectional binding carries error messages set by the simulation into this window,
		// where the listener below reacts to them.
		errorMessage.bindBidirectional(simulation.getErrorMessage());
		th = new Thread(simulation);
		// As a daemon thread, the simulation does not keep the JVM alive after the application
		// exits.
		th.setDaemon(true);
		
		panePlayNewSimulation = new PanePlayNewSimulation(stage, this);
		// A single update object is reused for every runLater call.
		UpdateSimulationStatus update = new UpdateSimulationStatus(this);//a felület frissítése a szimuláció állapota alapján
		simulation.addListener(new SimulationEventListener() {
			public void stepDone(int step, String stepTime) {
				// Steps that arrive while the previous update is still pending are dropped, except
				// the last one, so the display always reaches itMax. it and time are written
				// before runLater so the update can read them. UpdateSimulationStatus sets
				// freshend back to true.
				if(simulationSetup!=null && (freshend.getValue()||step==simulationSetup.itMax)) {//csak ha az előző frissítés befejeződött, vagy ez az utolsó lépés
					it = step;
					time = stepTime;
					freshend.setValue(false);
					Platform.runLater(update);
	}}});
		errorMessage.addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// Any change of the message counts as an error and forces an update even if one is
				// pending.
				error = true;
				freshend.setValue(false);
				Platform.runLater(update);
	}	});
		this.setTitle("RePLaT-Chaos - New simulation");
		
		BorderPane pane = new BorderPane();
		
		if(displayParticles != 0) {//csak ha van kirajzolandó részecske
			PanePlaySettings panePlaySettings= new PanePlaySettings(this);
			// The frame rate drives only the replay timeline; here the pace comes from the
			// simulation thread.
			panePlaySettings.getTfFrameRate().setVisible(false);
			panePlaySettings.getLFrameRate().setVisible(false);
			pane.setLeft(panePlaySettings);
		}
		pane.getStyleClass().add("stage");
		pane.setCenter(panePlayNewSimulation);
		
		ScrollPane pane1 = new ScrollPane();
		pane1.setContent(pane);

		Scene scene = new Scene(pane1);
		scene.getStylesheets().add("view/style.css");
		
		this.setScene(scene);
		
		this.sizeToScene();
		this.centerOnScreen();
		this.show();
		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
		setWidth(Math.min(visualBounds.getWidth(), this.getWidth()));
		setHeight(Math.min(visualBounds.getHeight(), this.getHeight()));	
		this.setMaxHeight(this.getHeight());
		this.setMaxWidth(this.getWidth());
		this.centerOnScreen();
	}
	
	/**
	 * elindítja a szimulációt
	 */
	public void start() {
		// The constructor only creates the thread. Calling this more than once throws, because a
		// Java thread can start only once.
		th.start();
	}
	
	public Simulation getSimulation() {
		return simulation;
	}

	public SimulationSetup getSimulationSetup() {
		return simulationSetup;
	}

	public String getTime() {
		return time;
	}

	public int getIt() {
		return it;
	}

	public boolean isError() {
		return error;
	}

	public StringProperty getErrorMessage() {
		return errorMessage;
	}

	public BooleanProperty getFreshend() {
		return freshend;
	}

	public ParticleCloud getParticleCloud() {
		return particleCloud;
	}

	@Override
	public void playAnimation() {
		simulation.resumeSimulation();
	}

	public void stopAnimation() {
		simulation.stopSimulation();
	}
	
	public int getDisplayParticles() {
		return displayParticles;
	}

	public PanePlaySimulation getPanePlaySimulation() {
		return panePlayNewSimulation;
	}

	public BooleanProperty getStopped() {
		// The stopped state is the simulation's own pause property.
		return simulation.getPause();
	}

	public String getFileContinents() {
		return fileContinents;
	}
	
}
