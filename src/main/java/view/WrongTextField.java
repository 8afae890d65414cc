/*
 * Immutable pair of a text field holding an invalid parameter and the message to report for it.
 */
package view;

import javafx.scene.control.TextField;

/**
 * helytelen paraméter tárolására
 * 
 *
 */
public class WrongTextField {
	private final TextField textField;//ezt javítani kell
	private final String message;//a hibaüzenet
	
	public WrongTextField(TextField textField, String message) {
		this.textField = textField;
		this.message = message;}
	
	public TextField getTextField() {
		return textField;
	}
	
	public String getMessage() {
		return message;
	}
}
