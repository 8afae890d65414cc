package view;

import javafx.beans.property.BooleanProperty;
import javafx.stage.Stage;

import talteren.ParticleCloud;

/**
 * egy szimuláció megjelenítésére használt ablak, megadja az ehhez szükséges hozzáféréseket
 * 
 *
 */
public abstract class StagePlaySimulation extends Stage{
	
	public abstract void playAnimation();//játszik
	
	public abstract void stopAnimation();//nem játszik
	
	public abstract int getDisplayParticles();//ennyi részecskét kell rajzolni

	public abstract ParticleCloud getParticleCloud();//a kirajzolt részecskefelhő
	
	public abstract PanePlaySimulation getPanePlaySimulation();//a megjelenítő pane

	public abstract BooleanProperty getStopped();//igaz, ha le van állítva
	
	public abstract String getFileContinents();//kontinensek fájlja
}
