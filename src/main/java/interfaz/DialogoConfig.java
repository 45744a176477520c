/*
 * Shows a settings dialog that lists every zone from the main window's map, with a name–IP label,
 * an edit button and a delete button on each row. It also has buttons to add a zone, change the
 * password, pick a scan timeout and close. Zones fill columns of up to 15 rows each, and the
 * dialog's size comes from the zone count. Each zone button's action command is the zone key plus
 * a space plus an action word. actionPerformed reads the word after the last space, calls the
 * matching method on the main window, then disposes this dialog.
 */
package interfaz;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import mundo.Zona;

public class DialogoConfig extends JDialog implements ActionListener{
	
	/**
	 * Action commands for the fixed buttons; zone buttons instead carry "key Editar" or "key
	 * Eliminar", matched by their suffix.
	 */
	public final static String AGREGAR = "Agregar";
	public final static String EDITAR = "Editar";
	public final static String ELIMINAR = "Eliminar";
	public final static String CAMBIAR = "Cambiar";
	public final static String SALIR = "Salirs";
	public final static String SCAN = "Scan";
	/**
	 * Panel de botones
	 */
	JPanel panelBotones;

	/**
	 * Zonas por nombre
	 */
	private Map<String, Zona> zonas;
	
	/**
	 * Interfaz principal
	 */
	private Principal frame;
	
	/**
	 * Imagen del boton de editar
	 */
	private ImageIcon imagenEditar =  new ImageIcon(Principal.class.getResource("/resources/editar.png"));

	private ImageIcon imagenEliminar =  new ImageIcon(Principal.class.getResource("/resources/eliminar.png"));
	
	/**
	 * Number of 15-row columns needed, never less than 1.
	 */
	private int columnas;

	public DialogoConfig(Principal frame) {
		this.frame = frame;
		zonas = frame.getZonas();
		// Integer ceiling of size/15: 16 zones give (16+14)/15 = 2 columns, 15 give 1; 0 zones
		// give 0, which the next line raises to 1.
		columnas = (zonas.size() + (15-1))/15;
		columnas = columnas==0?1:columnas;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Height grows 30 px per zone plus 200 for the button panel, so 10 zones give 500; width
		// is 350 per column.
		setMinimumSize(new Dimension(350*columnas, 30*zonas.keySet().size() + 200));
		setMaximumSize(new Dimension(350*columnas, 30*zonas.keySet().size() + 200));
		setPreferredSize(new Dimension(350*columnas, 30*zonas.keySet().size() + 200));
		setTitle("Configuración");
		// Null layout: every child panel is placed with explicit setBounds from the zone count.
		getContentPane().setLayout(null);

		panelBotones = new JPanel();
		BufferedImage icon= null;

		// If the icon cannot be read, icon stays null and that null is passed to setIconImage.
		try {
			icon = ImageIO.read(Principal.class.getResource("/resources/Icono.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		setIconImage(icon);
		
		crearDialogo();

	}

	/**
	 * Builds the button panel below the zone rows, then walks the zone keys in map iteration order
	 * and adds one row per zone. It runs once, so the rows never reflect later changes to the map.
	 */
	public void crearDialogo(){
		panelBotones = new JPanel();
		// The top of the button panel sits just under the zone rows: 30 px per zone plus a 20 px
		// gap.
		panelBotones.setBounds(6, 30*zonas.keySet().size() + 20, 340*columnas, 130);
		getContentPane().add(panelBotones);
		panelBotones.setLayout(null);

		JButton btnAgregarNuevo = new JButton("Agregar Nuevo");
		// Centres a 150 px button in the panel width: with one column, (340-150)/2 = 95.
		btnAgregarNuevo.setBounds((340*columnas-150)/2, 3, 150, 23);
		panelBotones.add(btnAgregarNuevo);
		btnAgregarNuevo.setActionCommand(AGREGAR);
		btnAgregarNuevo.addActionListener(this);

		JButton btnCambiarContrasena = new JButton("Cambiar contraseña");
		btnCambiarContrasena.setBounds((340*columnas-150)/2, 37, 150, 23);
		btnCambiarContrasena.addActionListener(this);
		btnCambiarContrasena.setActionCommand(CAMBIAR);
		panelBotones.add(btnCambiarContrasena);
		
		JButton btnSalir = new JButton("Salir");
		btnSalir.setBounds((340*columnas-100)/2, 105, 100, 23);
		btnSalir.addActionListener(this);
		btnSalir.setActionCommand(SALIR);
		panelBotones.add(btnSalir);

		JButton btnScan = new JButton("Scan");
		btnScan.setBounds((340*columnas-150)/2, 70, 150, 23);
		btnScan.addActionListener(this);
		btnScan.setActionCommand(SCAN);
		panelBotones.add(btnScan);
		
		JPanel panel = new JPanel();
		panel.setBounds(6, 6, 298, 30*zonas.keySet().size());
		getContentPane().add(panel);
		// The GridLayout has one row per zone in the whole map, so each column panel divides its
		// height into that many slots.
		panel.setLayout(new GridLayout(zonas.size(), 1));


		Iterator<String> it = zonas.keySet().iterator();
		
		int i = 0;
		int j = 0;
		// i counts rows added so far and j is the current column index; a row past each multiple
		// of 15 starts the next column.
		while(it.hasNext()) {
			
			// Cada 15 zonas se abre una nueva columna
			if(i/15>j)
			{
				j++;
				panel = new JPanel();
				// Each new column is offset 298 px to the right: column 1 starts at x = 304.
				panel.setBounds(6+(298*j), 6, 298, 30*zonas.keySet().size());
				getContentPane().add(panel);
				panel.setLayout(new GridLayout(zonas.size(), 1));
			}
			
			JPanel panelAux = new JPanel();
			panelAux.setBounds(6, 6, 298*j, 40);
			GridBagLayout gbl_panel = new GridBagLayout();
			gbl_panel.columnWidths = new int[]{88, 61, 0, 0, 0};
			gbl_panel.rowHeights = new int[]{5, 0};
			gbl_panel.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
			gbl_panel.rowWeights = new double[]{0.0, Double.MIN_VALUE};
			panelAux.setLayout(gbl_panel);
			
			// The key is both the label text and the prefix of its buttons' action commands.
			String key = it.next();
			String ip = zonas.get(key).getIp();
			JLabel lblZona = new JLabel(key + " - " + ip);
			GridBagConstraints gbc_lblZona = new GridBagConstraints();
			gbc_lblZona.insets = new Insets(0, 0, 0, zonas.keySet().size());
			gbc_lblZona.gridwidth = 2;
			gbc_lblZona.gridx = 0;
			gbc_lblZona.gridy = 0;
			panelAux.add(lblZona, gbc_lblZona);

			JButton btnEditar = new JButton(imagenEditar);
			// The space separator is later found with lastIndexOf, so keys that contain spaces
			// still parse: "Zona A Editar" yields "Zona A".
			btnEditar.setActionCommand(key + " " + EDITAR);
			btnEditar.addActionListener(this);
			btnEditar.setPreferredSize(new Dimension(30,30));
			btnEditar.setMinimumSize(new Dimension(30,30));
			btnEditar.setMaximumSize(new Dimension(30,30));
			GridBagConstraints gbc_btnEditar = new GridBagConstraints();
			gbc_btnEditar.insets = new Insets(0, 0, 0, zonas.keySet().size());
			gbc_btnEditar.gridx = 2;
			gbc_btnEditar.gridy = 0;
			panelAux.add(btnEditar, gbc_btnEditar);

			JButton btnEliminar = new JButton(imagenEliminar);
			btnEliminar.setActionCommand(key + " " + ELIMINAR);
			btnEliminar.addActionListener(this);
			btnEliminar.setMinimumSize(new Dimension(30,30));
			btnEliminar.setMaximumSize(new Dimension(30,30));
			btnEliminar.setPreferredSize(new Dimension(30,30));
			GridBagConstraints gbc_btnEliminar = new GridBagConstraints();
			gbc_btnEliminar.gridx = 3;
			gbc_btnEliminar.gridy = 0;
			panelAux.add(btnEliminar, gbc_btnEliminar);
			i++;
			panel.add(panelAux);
		}
	}
	
	/**
	 * Handles every button here. AGREGAR, CAMBIAR, SALIR and SCAN are matched exactly; the zone
	 * buttons are matched on the text after the last space.
	 */
	public void actionPerformed(ActionEvent e) {
		if( e.getActionCommand().equals( AGREGAR ) ) {
			JTextField nombre = new JTextField();
			JTextField ip = new JTextField();
			Object[] message = {
					"Nombre:", nombre,
					"IP:", ip
			};
			int option = JOptionPane.showConfirmDialog(null, message, "Agregar nueva zona", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION)
			{
				// Only the exact empty string is refused; a field holding only spaces passes
				// through to the frame.
				if(nombre!=null && !nombre.getText().equals("") && ip!=null && !ip.getText().equals("")){
					boolean agrego = frame.agregarZona(nombre.getText(), ip.getText());
					JOptionPane.showMessageDialog(this, agrego?"La zona se agrego con éxito":"Otra zona lleva el mismo nombre o dirección ip, no se pudo agregar");
					// The zone rows here are built once, so after any change the dialog is
					// disposed rather than updated in place.
					frame.forzarCambio();
					frame.reiniciarDialogo();
					dispose();
				}
				else{
					JOptionPane.showMessageDialog(this, "No debe dejar ningún campo vacío");
				}
			}
		}
		else if(e.getActionCommand().substring(e.getActionCommand().lastIndexOf(" ")+1).equals(EDITAR)){
			JTextField nombre = new JTextField();
			JTextField ip = new JTextField();
			String nom = e.getActionCommand().substring(0, e.getActionCommand().lastIndexOf(" "));
			nombre.setText(nom);
			ip.setText(zonas.get(nom).getIp());
			Object[] message = {
					"Nombre:", nombre,
					"IP:", ip
			};
			int option = JOptionPane.showConfirmDialog(null, message, "Editar zona", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION)
			{
				if(nombre!=null && !nombre.getText().equals("") && ip!=null && !ip.getText().equals("")){
					boolean edito = false;
					// An unchanged name updates only the IP through editarZona; a new name goes
					// through cambiarZona with both the old and new names.
					if(nombre.getText().equals(nom))
					{
						edito = frame.editarZona(nombre.getText(), ip.getText());
					}
					else
					{
						edito = frame.cambiarZona(nom, nombre.getText(), ip.getText());
					}
					JOptionPane.showMessageDialog(this, edito?"La zona se editó con éxito":"Otra zona lleva el mismo nombre o dirección ip, no se pudo agregar");
					frame.forzarCambio();
					frame.reiniciarDialogo();
					dispose();
				}
				else{
					JOptionPane.showMessageDialog(this, "No debe dejar ningún campo vacío");
				}
			}
		}
		else if(e.getActionCommand().substring(e.getActionCommand().lastIndexOf(" ")+1).equals(ELIMINAR)){
			String nombre = e.getActionCommand().substring(0, e.getActionCommand().lastIndexOf(" "));
			// This is a yes/no/cancel prompt; only YES deletes, and No, Cancel or closing it does
			// nothing.
			int confirm = JOptionPane.showConfirmDialog(this, "Esta seguro que desea borrar la zona " + nombre +" ?");
			if(confirm == JOptionPane.YES_OPTION)
			{
				boolean elimino = frame.eliminarZona(nombre);
				JOptionPane.showMessageDialog(this, elimino ? "La zona se elimino con éxito" : "Hubo un problema eliminando la zona");
				frame.forzarCambio();
				frame.reiniciarDialogo();
				dispose();
			}
		}
		else if(e.getActionCommand().equals(CAMBIAR))
		{
			frame.cambiarClave();
		}
		else if(e.getActionCommand().equals(SALIR))
		{
			dispose();
		}
		else if(e.getActionCommand().equals(SCAN))
		{
			JLabel mess = new JLabel("Escoja el tiempo de espera para escanear: ");
			JRadioButton uno = new JRadioButton("1 seg.");
			JRadioButton dos = new JRadioButton("2 seg.");
			// Preselects the radio button matching the current timeout; a value other than 1 or 2
			// leaves both unselected.
			int timeout = frame.getTimeout();
			uno.setSelected(timeout==1);
			dos.setSelected(timeout==2);
			ButtonGroup bg =new ButtonGroup();
			bg.add(uno);
			bg.add(dos);
			
			Object[] message = {
					mess,
					uno,
					dos
			};
			int option = JOptionPane.showConfirmDialog(null, message, "Seleccionar tiempo de espera", JOptionPane.OK_CANCEL_OPTION);
			if (option == JOptionPane.OK_OPTION)
			{
				// Any state other than "1 seg." selected, including neither selected, stores 2.
				frame.setTimeout(uno.isSelected()?1:2);
			}
		}
	}
}
