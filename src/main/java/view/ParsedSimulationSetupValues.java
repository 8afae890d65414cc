package view;

/**
 * Container for values obtained from {@code PaneSimulationSetup}, but in SI system.
 */
public class ParsedSimulationSetupValues {
    public final int dt;
    public final int dtWrite;
    public final int dtIn;
    public final double coeffBottom;
    public final double coeffTop;
    public final double insert;
    public final int maxParticle;

    /**
     * Parsing obtained {@code String} values from GUI to desired SI unit values.
     * @param temp_dt
     * @param temp_dtWrite
     * @param temp_dtIn
     * @param temp_coeffBottom
     * @param temp_coeffTop
     * @param temp_insert
     * @throws EmptyTextFieldException 
     */
    public ParsedSimulationSetupValues(String temp_dt, String temp_dtWrite,
                                       String temp_dtIn, String temp_coeffBottom,
                                       String temp_coeffTop, String temp_insert,
                                       String temp_maxParticle) 
                                       throws EmptyTextFieldException {
        // Any unparseable field, empty or not, ends as EmptyTextFieldException with an empty
        // message, and no object is created. The final fields can be assigned inside try because
        // the catch always throws.
        try {
            // Simulation parameters 
            this.dt = Integer.parseInt(temp_dt); // [s]
            // The integer fields reject decimals, so "1.5" fails just like an empty field.
            this.dtWrite = Integer.parseInt(temp_dtWrite); // [s]
            this.dtIn = Integer.parseInt(temp_dtIn);  // [s]
            this.coeffBottom = Double.parseDouble(temp_coeffBottom);
            this.coeffTop = Double.parseDouble(temp_coeffTop);
            this.insert = Double.parseDouble(temp_insert);
            this.maxParticle = Integer.parseInt(temp_maxParticle);
        } catch (NumberFormatException nFExc) {
            throw new EmptyTextFieldException("");
        }
    }
}
