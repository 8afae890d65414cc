/*
 * Callback after each simulation step with elapsed model seconds and formatted time.
 */
package talteren;

public interface SimulationEventListener {

    void stepDone(int step, String time);
}
