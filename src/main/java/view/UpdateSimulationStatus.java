package view;

import java.util.Formatter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

/**
 * A futó szimuláció állapotát frissíti a felületen (a progress bar értékét, a szimuláció időpontját, kirajzolja az aktuális grafikát)
 * 
 *
 */
public class UpdateSimulationStatus implements Runnable{

	private final Label tProgress;//a százalékos számítás állása
	private final ProgressBar progressBar;//a folyamatjelző
	private final long itMax;//maximális időlépés
	private final Button bStop;//stop gomb referenciája
	private final Button bResume;//resume gomb referenciája
	private final BooleanProperty freshend;//igaz, ha a frissítés befejeződött
	private final PanePlayNewSimulation panePlayNewSimulation;//a szimuláció pane-je
	private final StagePlayNewSimulation stagePlayNewSimulation;//szimuláció Stage
	private final CanvasDispersion canvasPane;//animációkat kirajzoló panel
	private final int displayParticles;//ennyi részecskét kell rajzolni
	
	/**
	 * létrehozás majd beállítás
	 * 
	 * @param stagePlayNewSimulation a szimuláció ablaka
	 */
	public UpdateSimulationStatus(StagePlayNewSimulation stagePlayNewSimulation) {
		this.stagePlayNewSimulation = stagePlayNewSimulation;
		panePlayNewSimulation = (PanePlayNewSimulation) stagePlayNewSimulation.getPanePlaySimulation();
		tProgress = panePlayNewSimulation.gettProgress();
		progressBar = panePlayNewSimulation.getProgressBar();
		this.itMax = stagePlayNewSimulation.getSimulationSetup().itMax;
		bStop = panePlayNewSimulation.getbStop();
		bResume = panePlayNewSimulation.getbResume();
		// Binding this local property both ways means that setting it true in run() also clears
		// the stage's pending flag.
		freshend = new SimpleBooleanProperty(stagePlayNewSimulation.getFreshend().getValue());
		freshend.bindBidirectional(stagePlayNewSimulation.getFreshend());
		displayParticles = stagePlayNewSimulation.getDisplayParticles();
		canvasPane = panePlayNewSimulation.getCanvasDispersion();
		// With zero steps no progress can be reported later, so the final state is shown at once
		// as 100%.
		if(itMax==0l) {//0 időlépésnél rögtön a végállapotot mutatjuk
				setEndSimulationProperties();
				setProgressLabel(1.);
				setTimeLabel();
				if(displayParticles!=0) draw();}}//kirajzoljuk a kezdeti részecskéket
	
	@Override
	/**
	 *  a szimuláció szála ezzel kéri a felület frissítését
	 */
	public void run() {
	int it = stagePlayNewSimulation.getIt();
	if(stagePlayNewSimulation.isError()) {
		setEndSimulationProperties();
		alertError(stagePlayNewSimulation.getErrorMessage().getValue());}
	else {
		// For example, it=25 and itMax=200 give 0.125, shown as " 12.50%".
		setProgressLabel((float)it/itMax);
		setTimeLabel();
		if(displayParticles!=0) draw();//kirajzoljuk a részecskéket
		if(it==itMax) setEndSimulationProperties();}
	// This is set in both branches, after drawing or after the error dialog closes, so the next
	// step can schedule another update.
	freshend.setValue(true);}

	/**
	 * @param value a felveendő érték
	 */
	private void setProgressLabel(double value) {
		StringBuilder sb = new StringBuilder();
		// The width of 6 pads shorter values, so 1.0 shows as "100.00%" and 0.05 as "  5.00%". The
		// decimal separator follows the default locale.
		new Formatter(sb).format("%6.2f%%", value*100);
		tProgress.setText(sb.toString());
		progressBar.setProgress(value);}
	
	/**
	 * kiírja a szimuláció aktuális időpontját
	 */
	private void setTimeLabel() {
		panePlayNewSimulation.getlTime().setText(stagePlayNewSimulation.getTime());}
	
	/**
	 * kirajzolja a részecskéket
	 */
	private void draw() {
		canvasPane.drawP2Z();
	}
	
	/**
	 * a szimuláció végén letiltja a stop és resume gombot, mentés esetén engedélyezi a betöltést
	 */
	private void setEndSimulationProperties() {
		// The bindings are removed first, because JavaFX refuses to set a bound property.
		bResume.disableProperty().unbind();
		bStop.disableProperty().unbind();
		bResume.setDisable(true);
		bStop.setDisable(true);
		// Loading is enabled only when the setup asked for results to be saved.
		if(stagePlayNewSimulation.getSimulationSetup().save) {
			panePlayNewSimulation.getbLoad().disableProperty().unbind();
			panePlayNewSimulation.getbLoad().setDisable(false);}}
	
	/**
	 * hibaüzenetet jelenít meg
	 * @param errorMessage a hibaüzenet
	 */
	public void alertError(String errorMessage) {
		Alert alert = new Alert(Alert.AlertType.ERROR,errorMessage,
				ButtonType.OK);
		alert.setHeaderText(null);
		// While this dialog is open, freshend stays false, so only the final step can schedule
		// another update.
		alert.showAndWait();}
}
