/*
 * Holds a campaign received as JSON and the product ids it applies to. parseJSON builds an
 * instance from a JSON object. setProductos and getProductosAsString move the product list to and
 * from comma-separated text. tieneProducto checks a product against that list and treats an empty
 * list as covering every product.
 */
package com.bridatec.gestioncomercialdho.modelo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Campanya {

	private int id;
    private int id_servidor;
    private String nombre;
    private String motivos_rechazo;
    private String tipo;
    private int estatica;
    private int idusuario;
    private int fide;
    public static final int VOZ=1, IEW=2, DATOS_4G=3, TABLETS=4, CPYME=5, ADSL=6, OCE=7;
    private ArrayList<Integer> productos=new ArrayList<Integer>();
    
    public int getFide() {
		return fide;
	}

	public void setFide(int fide) {
		this.fide = fide;
	}

	public int getIdusuario() {
		return idusuario;
	}

	public void setIdusuario(int idusuario) {
		this.idusuario = idusuario;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_servidor() {
		return id_servidor;
	}

	public void setId_servidor(int id_servidor) {
		this.id_servidor = id_servidor;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getMotivosRechazo() {
		return motivos_rechazo;
	}

	public void setMotivosRechazo(String motivos_rechazo) {
		this.motivos_rechazo = motivos_rechazo;
	}
	
	public int getEstatica() {
		return estatica;
	}

	public void setEstatica(int estatica) {
		this.estatica = estatica;
	}
	public static Campanya parseJSON(JSONObject jcampanya)
	{
		Campanya c=new Campanya();
		try {
			c.setId(jcampanya.optInt("id"));
			// Both the local id and the server id come from the same "id" key.
			c.setId_servidor(jcampanya.optInt("id"));
			c.setEstatica(jcampanya.optInt("estatica"));
			c.setNombre(jcampanya.optString("nombre", null));
			c.setMotivosRechazo(jcampanya.optString("motivos_rechazo", null));
			c.setTipo(jcampanya.optString("tipo", null));
			c.setIdusuario(jcampanya.optInt("idusuario"));
			c.setFide(jcampanya.optInt("fide"));
			JSONArray prods=jcampanya.optJSONArray("productos");
			// If an element is not an int, the exception ends the loop and the campaign is
			// returned with the products read so far.
			for(int i=0;prods!=null && i<prods.length();i++)
			{
				c.productos.add(prods.getInt(i));
			}
		} catch (Exception e) {
			
		}
		return c;
	}
	
	public void setProductos(String cadena)
	{
		// Adds to the existing list and skips empty and non-positive parts, so "3,,0,5" adds 3 and
		// 5; a non-numeric part throws NumberFormatException.
		String[] partes=cadena.split(",");
		if(partes.length>0)
			for(int i=0;i<partes.length;i++)
			{
				if(partes[i].length()<=0)
					continue;
				if(Integer.parseInt(partes[i])<=0)
					continue;
				productos.add(Integer.parseInt(partes[i]));
			}
		else
			return;
	}
	public String getProductosAsString()
	{
		String ret="";
		for(int i=0;i<productos.size();i++)
		{
			// For products 3 and 5 this gives "3,5"; an empty list gives an empty string.
			ret+=productos.get(i)+"";
			if(i<productos.size()-1)
				ret+=",";
		}
		return ret;
	}
	public boolean tieneProducto(int prod)
	{
		// With an empty list, every id matches.
		return productos.size()==0?true:productos.contains(prod);
	}
}
