/*
 * Runs a particle cloud through model time as a Runnable on its own thread. Fields for two input
 * times, dtIn seconds apart, sit in slots 1 and 2; when the clock reaches the next input time,
 * slot 2 moves to slot 1 and a new set is loaded. Each step advances particles to whichever comes
 * first, the next input time or the next write time, so the clock lands on each of them. Other
 * threads pause, resume or abort the run through the pause property, the abort flag and
 * wait/notify on this object.
 */
package talteren;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import ucar.ma2.ArrayDouble;

public class Simulation implements Runnable {

    private final ParticleCloud particleCloud;
    private final SimulationSetup simulationSetup;
    private String nextTime;
    private String actTime;
    private final Calendar actTimeD;
    private final Calendar endTimeD;
    private final Calendar prevTimeD;
    private final Calendar nextTimeD;
    private final Calendar nextTimeWD;
    private Calendar nextTimeWaitD;
    /**
     * Slot 1 holds fields at prevTimeD, slot 2 at nextTimeD; getNewFields fills slot 2 and
     * shiftNextToPrevFields copies it into slot 1.
     */
    private ArrayDouble.D3 u1, u2, v1, v2, w1, w2, t1, t2;
    private final String uname;
    private final String vname;
    private final String wname;
    private final String tname;
    /**
     * Model seconds elapsed since the start, reported to listeners.
     */
    private int it;
    private final List<SimulationEventListener> listeners = new ArrayList<>();
    private volatile BooleanProperty pause = new SimpleBooleanProperty();
    private volatile boolean abort;
    private volatile StringProperty errorMessage = new SimpleStringProperty();

    public Simulation(ParticleCloud particleCloud, SimulationSetup simulationSetup)
            throws IOException, MissingVarException {

        this.simulationSetup = simulationSetup;
        this.particleCloud = particleCloud;
        this.uname = simulationSetup.u;
        this.vname = simulationSetup.v;
        this.wname = simulationSetup.w;
        this.tname = simulationSetup.t;
        // The calendars are cloned because add() changes them in place, so advancing them here
        // leaves the setup's times unchanged.
        this.actTimeD = (Calendar) simulationSetup.startTime.clone();
        this.endTimeD = (Calendar) simulationSetup.endTime.clone();
        this.prevTimeD = (Calendar) simulationSetup.prevTimeD.clone();
        this.nextTimeD = (Calendar) prevTimeD.clone();
        nextTimeD.add(Calendar.SECOND, simulationSetup.dtIn);
        // The first write happens at the start time itself.
        this.nextTimeWD = (Calendar) simulationSetup.startTime.clone();

        if (simulationSetup.save) {
            nextTimeWaitD = nextTimeD.before(nextTimeWD) ? (Calendar) nextTimeD.clone() : (Calendar) nextTimeWD.clone();
        } else {
            nextTimeWaitD = (Calendar) nextTimeD.clone();
        }
        String prevTime = SimulationSetup.DATE_FORMAT.format(prevTimeD.getTime());
        this.actTime = SimulationSetup.DATE_FORMAT.format(actTimeD.getTime());
        this.nextTime = SimulationSetup.DATE_FORMAT.format(nextTimeD.getTime());

        pause.set(false);
        abort = false;
        it = 0;
        stepDone(it, actTime);
        // Loading prevTime and then shifting leaves it in slot 1, and the second load puts the
        // next input time in slot 2.
        getNewFields(prevTime);
        shiftNextToPrevFields();
        getNewFields(nextTime);
        // Creating these files empty here makes each run start fresh series, which
        // writeQuantityInFile then appends to.
        if (simulationSetup.calcLength) {
            initializeFile(simulationSetup.folderOutput + "/" + simulationSetup.fileLength);
        }
        if (simulationSetup.calcEscape) {
            initializeFile(simulationSetup.folderOutput + "/" + simulationSetup.fileEscape);
        }
    }

    public BooleanProperty getPause() {
        return pause;
    }

    public StringProperty getErrorMessage() {
        return errorMessage;
    }

    public SimulationSetup getSimulationSetup() {
        return simulationSetup;
    }

    public void runSimulation() throws IOException, MissingVarException {
        while (!actTimeD.after(endTimeD) && !abort) {
            if (!pause.get()) {
                if (simulationSetup.save) {
                    // Calendar.equals needs the same instant and the same calendar settings; the
                    // timing works because each step lands exactly on the next target.
                    if (actTimeD.equals(nextTimeWD)) {
                        writeToFiles();
                        nextTimeWD.add(Calendar.SECOND, simulationSetup.dtWrite);
                    }
                }
                if (actTimeD.equals(nextTimeD)) {
                    // Order matters: shift before loading so the old next fields become the
                    // previous ones, and move both times on by dtIn.
                    shiftNextToPrevFields();
                    prevTimeD.add(Calendar.SECOND, simulationSetup.dtIn);
                    nextTimeD.add(Calendar.SECOND, simulationSetup.dtIn);
                    nextTime = SimulationSetup.DATE_FORMAT.format(nextTimeD.getTime());
                    getNewFields(nextTime);
                }
                // Both targets have already been moved past actTimeD above, so the chosen wait
                // time is later than now when dtIn and dtWrite are positive. Example: dtWrite
                // 3600, next input at 18:00 and a write just done at 14:30 give 15:30.
                if (simulationSetup.save) {
                    nextTimeWaitD = nextTimeD.before(nextTimeWD) ? (Calendar) nextTimeD.clone()
                            : (Calendar) nextTimeWD.clone();
                } else {
                    nextTimeWaitD = (Calendar) nextTimeD.clone();
                }
                particleCloud.step(prevTimeD, actTimeD, nextTimeWaitD, u1, v1, w1,
                        t1, u2, v2, w2, t2, simulationSetup);
                if (simulationSetup.insert) {
                    particleCloud.stepInsert(simulationSetup);
                }
                stepDone(it, actTime);
                // Seconds to the wait target, converted with MS2S; actTimeD then equals that
                // target exactly.
                int timeStep = (int) ((nextTimeWaitD.getTimeInMillis() - actTimeD.getTimeInMillis()) / MetConsts.MS2S);
                actTimeD.add(Calendar.SECOND, timeStep);
                actTime = SimulationSetup.DATE_FORMAT.format(actTimeD.getTime());
                it += timeStep;
            } else {
                // While paused, the thread blocks here until resumeSimulation or endSimulation
                // notifies; the loop then re-checks pause and abort. Pause is read again under the
                // lock, since a resume or end in between has already sent its notify.
                synchronized (this) {
                    try {
                        if (pause.get())
                            this.wait();
                    } catch (InterruptedException interruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
    }

    private ArrayDouble.D3 getVar(String variable, String time)
            throws IOException, MissingVarException {
        // Each variable and time has its own NetCDF file: input folder, variable name,
        // yyyyMMddHHmmss time, then .nc.
        String filePath = simulationSetup.folderInput + "/" + variable + time
                + ".nc";
        return new MetData(filePath, variable, this).getVar();
    }

    private void getNewFields(String actTime) throws IOException, MissingVarException {
        u2 = getVar(uname, actTime);
        v2 = getVar(vname, actTime);
        w2 = getVar(wname, actTime);
        t2 = getVar(tname, actTime);
    }

    private void shiftNextToPrevFields() {
        u1 = u2;
        v1 = v2;
        w1 = w2;
        t1 = t2;
    }

    /**
     * Only sets the flag; the running loop notices it on its next pass and then waits on this
     * object.
     */
    public void stopSimulation() {
        pause.set(true);
    }

    /**
     * Clears pause and notifies so a paused thread wakes, sees abort and leaves the loop.
     */
    public synchronized void endSimulation() {
        abort = true;
        if (pause.get()) {
            pause.set(false);
            notify();
        }
    }

    public synchronized void resumeSimulation() {
        pause.set(false);
        notify();
    }

    public void addListener(SimulationEventListener listener) {
        listeners.add(listener);
    }

    private void stepDone(int step, String time) {
        for (SimulationEventListener listener : listeners) {
            listener.stepDone(step, time);
        }
    }

    @Override
    public void run() {
        try {
            runSimulation();
        } catch (IOException | MissingVarException exception) {
            endSimulation();
            errorMessage.set(exception.getMessage());
        }
    }

    private void writeQuantityInFile(String filePath, double quantity)
            throws IOException {
        // Opens in append mode; Locale.ROOT keeps a dot as decimal separator, giving lines of
        // time, tab and an eight-decimal value.
        try (BufferedWriter br = new BufferedWriter(new FileWriter(filePath, true))) {
            StringBuilder sb = new StringBuilder();
            Formatter fmt = new Formatter(sb);
            fmt.format(Locale.ROOT, "%s\t%10.8f\n", actTime, quantity);
            br.write(sb.toString());
            br.flush();
        }
    }

    private void initializeFile(String filePath)
            throws IOException {
        // Opening without append truncates or creates the file; nothing is written.
        try (BufferedWriter br = new BufferedWriter(new FileWriter(filePath))) { }
    }

    /**
     * Writes a snapshot CSV named by filePattern and the current time, then appends natural
     * logarithms of chain length and in fraction when enabled.
     */
    private void writeToFiles() throws IOException {
        String filePath = simulationSetup.folderOutput + "/"
                + simulationSetup.filePattern + actTime + ".csv";
        particleCloud.writeToFile(filePath);
        if (simulationSetup.calcLength) {
            writeQuantityInFile(
                    simulationSetup.folderOutput + "/" + simulationSetup.fileLength,
                    Math.log(particleCloud.getLength()));
        }
        if (simulationSetup.calcEscape) {
            writeQuantityInFile(
                    simulationSetup.folderOutput + "/" + simulationSetup.fileEscape,
                    Math.log(particleCloud.getPropOfNonEscaped()));
        }
    }

}
