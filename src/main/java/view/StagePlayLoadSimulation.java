package view;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.stage.Screen;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import talteren.InvalidParticleDataException;
import talteren.ParticleCloud;
import talteren.SimulationSetup;

/**
 * az elmentett szimuláció megjelenítési ablakának kialakítása, hozzáfűzve a szükséges listenereket
 * 
 *
 */
public class StagePlayLoadSimulation extends StagePlaySimulation {
	/**
	 * Replays a saved run by reading one CSV file per time step, cycling between start and end.
	 */
	private final String folder;//a könyvtár amiből az eredményeket betöltjük
	private final String filePattern;//a részecskefájlok nevének előtagja
	private final String fileContinents;//kontinensek
	private final String fileLength;//fájl az elmentett LE-kiértékeléshez
	private final String fileEscape;//fájl az elmentett szökési valószínűséghez
	private PanePlayLoadSimulation panePlaySimulation;//a szimuláció panelje, ahonnan a szabályozást elérjük és a kirajzolás történik
	private final PanePlaySettings panePlaySettings;//szabályozást lehetővé tévő pane
	private final PaneCalculatedValues paneCalculatedValues;//kiegészítő adatok a kiértékelt LE-hez, szökési valószínűséghez
	private ParticleCloud particleCloud;//animációban kirajzolt részecskefelhő
	private int displayParticles;//a kirajzolandó részecskék száma
	final BorderPane root = new BorderPane();//ebbe rakom majd a szabályozó pane-eket
	private Timeline animationLoop;//ezen történik az animáció
	private boolean abort = false;//az ablak bezárása után az animáció már nem frissít
	private Calendar timeD;//az éppen betöltés alatt lévő időpont
	private String time;//az éppen betöltés alatt lévő időpont szövegként
	private final int dt;//időlépés másodpercben
	private final Calendar start;//a szimuláció kezdő időpontja
	private final Calendar end;//a szimuláció záró időpontja
	private final boolean lengthGraph;//kérte-e ezt a user
	private final boolean escapeGraph;//kérte-e ezt a user
	private final BooleanProperty stopped = new SimpleBooleanProperty(false);//igaz, ha az animáció le van állítva
	private int forward = 1;//a lépés iránya: 1 előre, -1 vissza
	private boolean freshend;//igaz, ha az előző frissítés befejeződött
	
	/**
	 * Konstruktor
	 */
	public StagePlayLoadSimulation(String folder, String filePattern, Calendar start, Calendar end, int dt, String fileContinents, boolean lengthGraph, boolean escapeGraph, String fileLength, String fileEscape) throws IOException {
		getIcons().add(new Image("view/icon.png"));
		
		this.folder = folder;
		this.filePattern = filePattern;
		this.fileContinents = fileContinents;
		this.fileLength = fileLength;
		this.fileEscape = fileEscape;
		this.lengthGraph = lengthGraph;
		this.escapeGraph = escapeGraph;
		this.start = start;
		this.end = end;
		this.dt = dt;
		
		setTitle("RePLaT-Chaos - Play simulation");
		
		// Stopping the timeline and setting abort makes sure no frame left in the queue redraws
		// after the window closes.
		this.setOnCloseRequest(new EventHandler<WindowEvent>() {
			public void handle(WindowEvent event) {
			if(panePlaySimulation!=null) {
					stopAnimation();
					abort=true;}}}
		);
		
		// This pane must exist before startAnimation(), because the key frame takes its length
		// from the pane's display settings.
		panePlaySimulation = new PanePlayLoadSimulation(this);
		panePlaySettings = new PanePlaySettings(this);
		paneCalculatedValues = new PaneCalculatedValues(this);
		
		startAnimation();
		
		root.getStyleClass().add("stage");
		
		root.setLeft(panePlaySettings);
		root.setCenter(panePlaySimulation);
		root.setBottom(paneCalculatedValues);
		
		ScrollPane pane = new ScrollPane();
		pane.setContent(root);
		

		Scene scene = new Scene(pane);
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
	 * animációt indít
	 */
	private void startAnimation() {
		// Starting at end means the first forward step passes end and wraps to start, so start is
		// the first frame shown. For example, with dt=3600 and end at 12:00, the step lands on
		// 13:00 and jumps to start.
		timeD = (Calendar) end.clone();
		freshend = true;
		// The frame length is fixed to the frame-rate value read here, and later changes act only
		// through the rate binding. One frame therefore lasts initial/current seconds: with 2 at
		// start and 4 now, that is 2/4 = 0.5 s.
		KeyFrame frame = new KeyFrame(Duration.seconds(panePlaySimulation.getCanvasDispersion().getDisplaySettings().getFrameRate().getValue()), new EventHandler<ActionEvent>() {
			public void handle(ActionEvent event) {
		if(!abort)	{
			try {
				if(freshend) {//csak akkor frissítünk, ha az előző frissítés befejeződött
					freshend = false;
					updatePane();}//a legújabb adatokat megjelenítjük
			} catch (IOException /*beolvasásnál kiakadt*/| InvalidParticleDataException e) {
				stopAnimation();//leáll az animáció
				Alert alert = new Alert(Alert.AlertType.WARNING, e.getMessage(),
						ButtonType.OK);
				alert.setHeaderText(null);
				// show() is used instead of showAndWait(), because JavaFX does not allow blocking
				// dialogs during animation processing.
				alert.show();
			}finally {freshend = true;}
		}}});
		animationLoop = new Timeline(frame);
		animationLoop.rateProperty().bind(panePlaySimulation.getCanvasDispersion().getDisplaySettings().getFrameRate());//a lejátszás sebessége a képkockasebességet követi
		animationLoop.setCycleCount(Timeline.INDEFINITE);
		playAnimation();
	}
	
	/**
	 * beolvassa a következő időpont fájlját, kirajzolja a részecskéket és frissíti az időcímkét
	 */
	private void updatePane() throws IOException, FileNotFoundException, InvalidParticleDataException {
		// Going past either end wraps to the other one, so stepping back from start shows end.
		timeD.add(Calendar.SECOND, forward*dt);
		if(timeD.after(end)) timeD = (Calendar) start.clone();//a tartományon túllépve a másik végére ugrik
		else if(timeD.before(start)) timeD = (Calendar) end.clone();
		time = SimulationSetup.DATE_FORMAT.format(timeD.getTime());
		panePlaySimulation.setTimeLabel(time);
		// The file name is folder/filePattern plus the formatted time plus ".csv". A missing file
		// throws, which stops the animation and shows a warning.
		particleCloud = new ParticleCloud(folder+"/"+filePattern+time+".csv",null);//az adott időpont fájlját olvassa be
		displayParticles = particleCloud.getParticles().size();
		panePlaySimulation.getCanvasDispersion().drawP2Z();
	}
	
	/**
	 * előre lejátssza az animációt
	 */
	public void playAnimation() {
		// Resetting the direction means that play after a backward step moves forward again.
		forward = 1;
		stopped.set(false);
		animationLoop.play();}
	
	/**
	 * leállítja az animációt
	 */
	public void stopAnimation() {
		stopped.set(true);
		animationLoop.stop();}
	
	/**
	 * egy időlépést visszalép
	 */
	public void prevAnimation() {
		forward = -1;
		// A running Animation keeps the cycle count it had when started. This single step
		// therefore plays one cycle, and INDEFINITE is restored only for the next play.
		animationLoop.setCycleCount(1);
		animationLoop.play();
		animationLoop.setCycleCount(Timeline.INDEFINITE);}
	
	/**
	 * egy időlépést előrelép
	 */
	public void nextAnimation() {
		forward = 1;
		animationLoop.setCycleCount(1);
		animationLoop.play();
		animationLoop.setCycleCount(Timeline.INDEFINITE);}
	
	public String getTime() {
		return time;
	}

	public String getFilePattern() {
		return filePattern;
	}
	
	public BooleanProperty getStopped() {
		return stopped;
	}

	public String getFileContinents() {
		return fileContinents;
	}

	public ParticleCloud getParticleCloud() {
		return particleCloud;
	}

	public int getDisplayParticles() {
		return displayParticles;
	}

	public PanePlaySimulation getPanePlaySimulation() {
		return panePlaySimulation;
	}

	public String getFileLength() {
		return fileLength;
	}

	public String getFileEscape() {
		return fileEscape;
	}

	public Calendar getEnd() {
		return end;
	}

	public boolean isLengthGraph() {
		return lengthGraph;
	}

	public boolean isEscapeGraph() {
		return escapeGraph;
	}
}
