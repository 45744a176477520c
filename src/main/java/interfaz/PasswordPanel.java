/*
 * A panel with a prompt label, a spacer and a 12-column password field. It can focus the field
 * once and returns the typed characters.
 */
package interfaz;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordPanel extends JPanel {
	    private final JPasswordField passwordField = new JPasswordField(12);
	    private boolean gainedFocusBefore;
	    
	    /**
	     * Requests focus for the field only on the first call; later calls do nothing.
	     */
	    void gainedFocus() {
	        if(!gainedFocusBefore) {
	            gainedFocusBefore = true;
	            passwordField.requestFocusInWindow();
	        }
	    }
	    
	    public PasswordPanel() {
	        super(new BorderLayout());
	        
	        add(new JLabel("Ingrese su contraseña para acceder al sistema: \n"),
	                BorderLayout.NORTH);
	        add(new JLabel(" "), BorderLayout.CENTER);
	        add(passwordField, BorderLayout.SOUTH);
	    }
	    
	    /**
	     * Returns the field's characters as a char array rather than a String.
	     */
	    public char[] getPassword() {
	        return passwordField.getPassword();
	    }
}
