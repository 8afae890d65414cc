package view;

import javafx.geometry.Pos;
import javafx.scene.layout.GridPane;

/**
 * Base Pane for initial setup in StageNewSimulation. Contains child panes where 
 * simulation and particle setup are defined according to user needs.
 */
public class PaneSetup extends GridPane {

    private final boolean newSim; // true for new particle setup, false for particles from file
    private PaneParticlesInitialConditions paneParticleSetup;
    private PaneParticlesFromFile paneParticlesFromFile;
    private final PaneSimulationSetup paneSimulationSetup;

    private final PaneStartSimulation paneStartSimulation;

    private final StageNewSimulation stage;

    /**
     * Constructor.
     * @param stage Reference to parent class {@code StageNewSimulation}
     * @param newSim {@code true} to set particles' initial conditions, 
     * {@code false} to load particles from file
     */
    public PaneSetup(StageNewSimulation stage, boolean newSim) {
        this.stage = stage;
        // newSim decides which particle pane exists. The other stays null, so every use must
        // branch on newSim first.
        this.newSim = newSim;

        this.paneSimulationSetup = new PaneSimulationSetup(this);
        this.add(paneSimulationSetup, 0, 0);

        if (newSim) {
            // Particle setup for new simulation
            paneParticleSetup = new PaneParticlesInitialConditions(this);
            this.add(paneParticleSetup, 1, 0);
        }
        else {
            // Particle setup by loading files
            paneParticlesFromFile = new PaneParticlesFromFile(this);
            this.add(paneParticlesFromFile, 1, 0);
        }

        // Styling
        this.setAlignment(Pos.CENTER);
        this.setHgap(25);
        this.setVgap(25);
        
        // Pane to start/continue simulation
        paneStartSimulation = new PaneStartSimulation(stage, this);
        // The start pane sits below the particle pane in column 1. It begins with all of its
        // fields disabled.
        this.add(paneStartSimulation, 1, 1);
    }

    /**
     * Enables/disables start simulation pane elements.
     * @param disable Sets property disabled to paneStartSimulation.
     */
    public void setStartDisabled(boolean disable) {
        paneStartSimulation.setFieldsDisabled(disable);
    }

    /**
     * Enables children elements in particle set up panes elements.
     * @param disable Not used; the elements are always enabled.
     */
    public void setSetParticlesDisabled(boolean disable) {
        if (newSim) {
            paneParticleSetup.setFieldsDisabled(false);
            // For a new simulation, this also calls addSimulationSetup on every call.
            paneParticleSetup.addSimulationSetup();
        }
        else {
            paneParticlesFromFile.setFieldsDisabled(false);
        }
    }

    /**
     * Getter for stage.
     * @return stage
     */
    public StageNewSimulation getStage() {
        return stage;
    }
}
