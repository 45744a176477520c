/*
 * Builds the main Swing window of a zoned microphone, with a panel of checkboxes (one per zone
 * held by the mundo.Main model) and buttons to record, configure, select zones, recheck zones and
 * exit. Holding the record button records through the model. On release, the names of the checked
 * zones are collected and, after a confirmation, handed to the model's enviarFtp. Configuration
 * first needs the stored password, or the creation of one when none exists, and then opens
 * DialogoConfig with this frame as owner. Zone edits go to the model and reload the zones map, and
 * closing the window saves the model before the JVM exits.
 */
package interfaz;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import mundo.Main;
import mundo.Zona;

/**
 * The frame listens to its own buttons, and the action command each button carries selects the
 * branch in actionPerformed.
 */
public class Principal extends JFrame implements ActionListener
{
    /**
     * Action commands compared with equals in actionPerformed; recording itself is driven by the
     * change listener on the record button's model.
     */
    public static final String GRABAR = "Grabar";
    public static final String CONFIG = "Config";
    public static final String SELECCIONAR = "Seleccionar";
    public static final String DESELECCIONAR = "Deseleccionar";
    public static final String INVERTIR = "Invertir";
    public static final String SALIR = "salir";
    public static final String REFRESCAR = "refrescar";
    
    
    
    private JPanel panel;
    
    /**
     * Names of the zones checked when recording stops; replaced by a new list after each send
     * attempt so names from earlier messages do not pile up.
     */
    private ArrayList<String> seleccionados = new ArrayList<String>();
    
    /**
     * Holds the checkboxes in the same order as the zones map's key iteration; crearVentana
     * replaces it with a new list on each build.
     */
    private ArrayList<JCheckBox> chckboxes;

    /**
     * Reference obtained from mundo.getZonas, fetched again after every zone add, edit, rename or
     * removal.
     */
    private Map<String, Zona> zonas;

    private Main mundo;
    
    // true while the record button is held down and recording is in progress
    private boolean grabando = false;
    
    /**
     * Kept as a field so forzarCambio can click it programmatically.
     */
    private JButton btnInvertirSeleccion;
    
	/**
	 * Creates the model, loads its zones and calls revisarZonas before building the window, so
	 * each checkbox's enabled state reflects that check.
	 */
	public Principal()
	{
		 try
		 {
			 mundo = new Main();
		 }
		 catch (Exception e)
		 {
			 JOptionPane.showMessageDialog(this,
					"Hubo un problema cargando la aplicaci\u00F3n");
			 super.dispose();
			 // System.exit ends the program here, so the lines below never run with a null model.
			 System.exit(0);
		 }
		 zonas = mundo.getZonas();
		 mundo.revisarZonas();
		 crearVentana();
		 setResizable(false);
		 setTitle("Micr\u00F3fono zonificado");
	}

	/**
	 * Makes a label holding the logo the content pane and gives it a null layout, so every
	 * component is placed by absolute pixel bounds. It then adds the buttons and one checkbox per
	 * zone; refrescar calls it again to rebuild.
	 */
	public void crearVentana()
	{
		 setMinimumSize(new Dimension(730, 408));
		  BufferedImage img = null;
			  BufferedImage icon = null;
			  try
			  {
				  img = ImageIO.read(Principal.class.getResource("/resources/logo.png"));
				  icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));
			  } catch (IOException e)
			  {
				  e.printStackTrace();
			  }

			  // The logo is scaled to 600 by 300 pixels before being wrapped in the icon that
			  // fills the content pane.
			  Image dimg = img.getScaledInstance(600, 300, Image.SCALE_SMOOTH);
			  ImageIcon imageIcon = new ImageIcon(dimg);
			  this.setIconImage(icon);
			  this.setContentPane(new JLabel(imageIcon));
			  getContentPane().setLayout(null);
			  setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

			  JButton btnGrabar = new JButton("Grabar");
			  btnGrabar.addActionListener(this);
			  btnGrabar.setActionCommand(GRABAR);
			  btnGrabar.setBounds(563, 38, 139, 84);
			  getContentPane().add(btnGrabar);

			  // Push-to-talk: recording starts on press and stops on release,
			  // after which the message can be sent to the selected zones
			  final ButtonModel bModel = btnGrabar.getModel();
			  ChangeListener cListener = new ChangeListener()
			  {

				  @Override
				  public void stateChanged(ChangeEvent cEvt)
				  {
					  // The model fires change events for armed, rollover and pressed changes
					  // alike. The grabando field makes each press start exactly one recording and each
					  // release stop exactly one.
					  if (bModel.isPressed() && !grabando)
					  {
						  grabando = true;
						  mundo.iniciarGrabacion();

					  } else if (!bModel.isPressed() && grabando)
					  {
						  try
						  {
							  // Blocks the event dispatch thread for 400 ms after the release,
							  // before pararGrabacion is called.
							  Thread.sleep(400);
						  } catch (InterruptedException e1)
						  {
							  e1.printStackTrace();
						  }
						  mundo.pararGrabacion();
						  // The checkbox texts are the zone names, which are the keys of the zones
						  // map.
						  Iterator<JCheckBox> iterator = chckboxes.iterator();
						  while (iterator.hasNext())
						  {

							  JCheckBox jcb = iterator.next();
							  if (jcb.isSelected())
								  seleccionados.add(jcb.getText());
						  }
						  grabando = false;
						  int n = JOptionPane.showConfirmDialog(null, "\u00BFDesea enviar el mensaje a las zonas seleccionadas?", "Enviar mensaje", JOptionPane.YES_NO_OPTION);
						  if (n == JOptionPane.YES_OPTION)
							  try
						  {
								// Only an IOException is reported, with a message pointing at the
								// zones' IP addresses.
								mundo.enviarFtp(seleccionados);
						  } catch (IOException e)
						  {
								JOptionPane.showMessageDialog(null,
										"Hubo un problema enviando el mensaje. Revise las ips de las zonas seleccionadas");
						  }
						  // Reset whether the user answered yes or no and whether sending failed.
						  seleccionados = new ArrayList<String>();
					  }
				  }
			  };
			  bModel.addChangeListener(cListener);

			  JButton btnConfiguracion = new JButton("Configuracion");
			  btnConfiguracion.addActionListener(this);
			  btnConfiguracion.setActionCommand(CONFIG);
			  btnConfiguracion.setBounds(573, 133, 117, 40);
			  getContentPane().add(btnConfiguracion);

			  panel = new JPanel();
			  panel.setBounds(10, 38, 518, 330);
			  getContentPane().add(panel);
			  // Eight rows and as many columns as needed, for example 10 zones fill 8 rows in 2
			  // columns, 8 of them in the first.
			  panel.setLayout(new GridLayout(8, 0, 0, 0));
			  panel.setBorder(new LineBorder(Color.GRAY));
			  panel.setOpaque(false);

			  JButton btnSeleccionarTodos = new JButton("Seleccionar todos");
			  btnSeleccionarTodos.setBounds(552, 181, 162, 29);
			  btnSeleccionarTodos.addActionListener(this);
			  btnSeleccionarTodos.setActionCommand(SELECCIONAR);
			  getContentPane().add(btnSeleccionarTodos);

			  JButton btnDeseleccionarTodos = new JButton("Deseleccionar todos");
			  btnDeseleccionarTodos.setBounds(552, 216, 162, 29);
			  btnDeseleccionarTodos.addActionListener(this);
			  btnDeseleccionarTodos.setActionCommand(DESELECCIONAR);
			  getContentPane().add(btnDeseleccionarTodos);

			   btnInvertirSeleccion = new JButton("Invertir selecci\u00F3n");
			  btnInvertirSeleccion.setBounds(552, 252, 162, 29);
			  btnInvertirSeleccion.addActionListener(this);
			  btnInvertirSeleccion.setActionCommand(INVERTIR);
			  getContentPane().add(btnInvertirSeleccion);

			  JLabel lblZonas = new JLabel("ZONAS");
			  lblZonas.setFont(new Font("Charcoal CY", Font.BOLD, 16));
			  lblZonas.setBounds(253, 11, 62, 23);
			  getContentPane().add(lblZonas);

			  JButton btnSalir = new JButton("Salir");
			  btnSalir.setBounds(591, 333, 89, 23);
			  btnSalir.addActionListener(this);
			  btnSalir.setActionCommand(SALIR);
			  getContentPane().add(btnSalir);

			  JButton btnRevisarConexionZonas = new JButton("Revisar Zonas");
			  btnRevisarConexionZonas.addActionListener(this);
			  btnRevisarConexionZonas.setActionCommand(REFRESCAR);
			  // The frame handles REFRESCAR through its own actionPerformed; this second listener
			  // has an empty body.
			  btnRevisarConexionZonas.addActionListener(new ActionListener()
			  {
				  @Override
				  public void actionPerformed(ActionEvent evt)
				  {

				  }
			  });
			  btnRevisarConexionZonas.setBounds(552, 292, 162, 23);
			  getContentPane().add(btnRevisarConexionZonas);


			  // One checkbox per zone; zones that are not connected cannot be selected
			  Iterator<String> it = zonas.keySet().iterator();
			  // A fresh list on each build, so checkboxes from a previous build, which refrescar
			  // has already removed from the panel, are no longer iterated.
			  chckboxes = new ArrayList<JCheckBox>();
			  while (it.hasNext())
			  {
				  String nombre = it.next();
				  JCheckBox chckbx = new JCheckBox(nombre);
				  chckbx.setOpaque(false);
				  // Disabled boxes are skipped by select-all and invert, while deselect-all clears
				  // them as well.
				  chckbx.setEnabled(zonas.get(nombre).isConectada());
				  panel.add(chckbx);
				  chckboxes.add(chckbx);
				  chckbx.addItemListener(new ItemListener()
				  {
					  @Override
					  public void itemStateChanged(ItemEvent e)
					  {
                          
					  }
				  });

			  }
	}

	/**
	 * The timeout is read from and written to the model; this frame keeps no copy.
	 */
	public int getTimeout()
	{
		return mundo.getTimeout();
	}

	public void setTimeout(int timeout)
	{
		mundo.setTimeout(timeout);
	}
	
	/**
	 * The model's agregarZona takes the IP first and the name second, the reverse of this method's
	 * parameters; the panel is rebuilt so the new zone gets a checkbox.
	 */
	public boolean agregarZona(String nombre, String ip)
	{
		boolean b = mundo.agregarZona(ip, nombre);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}
    
	/**
	 * Updates the model and reloads the map without rebuilding the checkbox panel.
	 */
	public boolean editarZona(String nombre, String ip)
	{
		boolean b = mundo.editarZona(ip, nombre);
		zonas = mundo.getZonas();
		return b;
	}
	
	public boolean cambiarZona(String original, String nombre, String ip)
	{
		boolean b = mundo.cambiarZona(original, nombre, ip);
		zonas = mundo.getZonas();
		// A renamed zone needs its checkbox rebuilt, or the old name would be sent.
		refrescar();
		return b;
	}
	
	public boolean eliminarZona(String nombre)
	{
		boolean b = mundo.eliminarZona(nombre);
		zonas = mundo.getZonas();
		refrescar();
		return b;
	}
	
	/**
	 * Clears the zone panel and runs crearVentana again, then revalidates and repaints both the
	 * panel and the frame. pack sizes the frame to its preferred size, kept at or above the 730 by
	 * 408 minimum.
	 */
	public void refrescar()
	{
		panel.removeAll();
		crearVentana();
		panel.repaint();
		panel.revalidate();
		panel.validate();
		this.repaint();
		this.revalidate();
		this.validate();
		this.pack();
	}
	
	// Inverting the selection twice leaves it unchanged but forces a repaint
	public void forzarCambio()
	{
		// Two inversions of the enabled boxes restore each one's original state.
		btnInvertirSeleccion.doClick();
		btnInvertirSeleccion.doClick();
	}
	
	/**
	 * Returns the same map instance this frame holds, not a copy.
	 */
	public Map<String, Zona> getZonas()
	{
		return zonas;
	}
	
	/**
	 * Also reached when the window is closed, because the default close operation is
	 * DISPOSE_ON_CLOSE. The JVM exits only after a successful save, or if the user agrees to close
	 * without saving. Otherwise the window is shown again and the program keeps running.
	 */
	@Override
	public void dispose()
	{
		try 
		{
			mundo.salvar();
			super.dispose();
			System.exit(0);
		} catch (Exception e) 
		{
			e.printStackTrace();
			setVisible(true);
			int respuesta = JOptionPane.showConfirmDialog(this, "Problemas salvando la informaci\u00F3n:\n"+e.getMessage()+"\n\u00BFQuiere cerrar el programa sin salvar?", "Error", JOptionPane.YES_NO_OPTION);
			if(respuesta == JOptionPane.YES_OPTION)
			{
				super.dispose();
				System.exit(0);
			}
		}
	}
	
	public void cambiarClave()
	{
		// The same two fields are reused on every attempt, so their contents stay in the dialog
		// between tries.
		JPasswordField ps = new JPasswordField();
		JPasswordField conf = new JPasswordField();
		Object[] message = { "Clave:", ps, "Confirme su clave:", conf };
		boolean ingreso = false;
		while (!ingreso)
		{
			int option = JOptionPane.showConfirmDialog(null, message,
							"Cambio de clave", JOptionPane.OK_CANCEL_OPTION);
			// Cancel or closing the dialog (CLOSED_OPTION) leaves the loop without changing the password.
			if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
			{
				break;
			} else
			{
				String pw1 = new String(ps.getPassword());
				String pw2 = new String(conf.getPassword());
				// Only a matching pair stores the password in the model and ends the loop.
				if (pw1.equals(pw2))
				{
					JOptionPane.showMessageDialog(null,
							"Su clave ha sido cambiada con \u00E9xito");
					mundo.setPassword(pw1);
					ingreso = true;
				} else
				{
					JOptionPane.showMessageDialog(null,
							"Las claves no coinciden");
				}
			}
		}
	}
	
	
	/**
	 * Opens a new configuration dialog directly, without asking for the password.
	 */
	public void reiniciarDialogo()
	{
		DialogoConfig dialogo = new DialogoConfig(this);
		dialogo.setVisible(true);
	}
      
	public static void main(String[] args)
	{
		Principal p = new Principal();
		p.setVisible(true);
	}
	
	
	/**
	 * CONFIG is handled on its own. Every other command falls into the else branch, which ends by
	 * revalidating, repainting and packing.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		 if (e.getActionCommand().equals(CONFIG))
		  {
			  boolean ingreso = false;
			  // With a stored password, the prompt repeats until the password is right, the master
			  // password is given, or the dialog is dismissed.
			  if (mundo.isHayClave())
			  {
				  while (!ingreso)
				  {
					  final PasswordPanel pPnl = new PasswordPanel();
					  JOptionPane op = new JOptionPane(pPnl,
							  JOptionPane.WARNING_MESSAGE,
							  JOptionPane.DEFAULT_OPTION);
					  JDialog dlg = op
							  .createDialog("Ingreso a configuraci\u00F3n");
					  // Focus is passed to the password panel each time the dialog gains window
					  // focus.
					  dlg.addWindowFocusListener(new WindowAdapter()
					  {

						  @Override
						  public void windowGainedFocus(WindowEvent e)
						  {
							  pPnl.gainedFocus();
						  }
					  });
					  BufferedImage icon = null;
					  try {
						icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));
					} catch (IOException ex) {
						ex.printStackTrace();
					}
					  // If the icon cannot be read, icon stays null and is passed as it is.
					  dlg.setIconImage(icon);
					  dlg.setVisible(true);
					  String psw = "";

					  // getValue is null when the dialog is closed. The single OK button of
					  // DEFAULT_OPTION yields Integer 0, which equals the autoboxed YES_OPTION,
					  // also 0.
					  if (op.getValue() == null
							  || !op.getValue().equals(JOptionPane.YES_OPTION))
					  {
						  break;
					  } else if ((psw = new String(pPnl.getPassword()))
							  .equals(mundo.getPassword()))
					 {
						  ingreso = true;
					  } 
					  // Master password: grants access and asks for a new password
					  else if (psw.equals("<MASTER_PASSWORD>"))
					  {
						  ingreso = true;
						  cambiarClave();
					  } else
					  {
						  JOptionPane.showMessageDialog(null,
								  "La clave ingresada es incorrecta");
					  }
				  }

			  } else
			  {
				  // No password exists yet, so the user is asked to create one with a confirmation
				  // field before entering.
				  JPasswordField ps = new JPasswordField();
				  JPasswordField conf = new JPasswordField();
				  Object[] message = { "Clave:", ps, "Confirme su clave:", conf };
				  ingreso = false;
				  while (!ingreso)
				  {
					  int option = JOptionPane.showConfirmDialog(null, message,
									  "Creaci\u00F3n de clave",
									  JOptionPane.OK_CANCEL_OPTION);
					  // Same rule as in cambiarClave: Cancel or closing breaks out, and matching fields
					  // create the password and mark that one now exists.
					  if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
					  {
						  break;
					  } else
					  {
						  String pw1 = new String(ps.getPassword());
						  String pw2 = new String(conf.getPassword());
						  if (pw1.equals(pw2))
						  {
							  JOptionPane
									  .showMessageDialog(
											  null,
											  "Su clave ha sido creada con \u00E9xito");
							  mundo.setPassword(pw1);
							  mundo.setHayClave(true);
							  ingreso = true;
						  } else
						  {
							  JOptionPane.showMessageDialog(null,
									  "Las claves no coinciden");
						  }
					  }
				  }
			  }
			  // ingreso is true only after a correct password, the master password, or a
			  // successful creation; cancelling any of the prompts skips the dialog.
			  if (ingreso)
			  {
				  DialogoConfig dialogo = new DialogoConfig(this);
				  dialogo.setVisible(true);
			  }
		  }
		  else
		  {
			if (e.getActionCommand().equals(SELECCIONAR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext())
				{
					JCheckBox jcb = iterator.next();
					// Disabled (unconnected) zones are left unselected.
					if (jcb.isEnabled())
					{
						jcb.setSelected(true);
					}
				}
			}
			else if (e.getActionCommand().equals(DESELECCIONAR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext())
				{
					JCheckBox jcb = iterator.next();
					// Clears every box, disabled ones included.
					jcb.setSelected(false);
				}
			}
			else if (e.getActionCommand().equals(INVERTIR))
			{
				Iterator<JCheckBox> iterator = chckboxes.iterator();
				while (iterator.hasNext())
				{
					JCheckBox jcb = iterator.next();
					if (jcb.isEnabled())
					{
						jcb.setSelected(!jcb.isSelected());
					}
				}
			}
		    else if (e.getActionCommand().equals(SALIR))
			{
				// Goes through the overridden dispose, which saves before exiting.
				dispose();
			}
			else if (e.getActionCommand().equals(REFRESCAR))
			{
				// Rechecks the zones' connection states in the model before the rebuild reads them
				// for the checkboxes.
				mundo.revisarZonas();
				refrescar();
			}
			// Runs after every non-CONFIG command, including after a refresh has already packed
			// the frame.
			panel.revalidate();
			panel.repaint();
			pack();
		  }
	}

}
