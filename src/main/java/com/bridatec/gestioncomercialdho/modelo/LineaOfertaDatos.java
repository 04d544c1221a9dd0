/*
 * Describes one mobile-data block in an offer: a tariff code from the IMP_/INT_ constants, a line
 * count, the owning offer id and a user. getCuotaDatos prices the block as lines times a per-line
 * fee. getPenalizacion and getNombreTarifa map the same tariff code to a fixed penalty and a
 * display name.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class LineaOfertaDatos {
	/**
	 * These values are the tarifa codes that getCuotaDatos, getNombreTarifa and getPenalizacion
	 * branch on.
	 */
	public static final int IMP_10GB=0;
	public static final int IMP_5GB=1;
	public static final int IMP_3GB=2;
	public static final int IMP_1GB=3;
	public static final int INT_4GB_PRO=4;
	
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public int getId_oferta() {
		return id_oferta;
	}
	public void setId_oferta(int id_oferta) {
		this.id_oferta = id_oferta;
	}
	public int getLineas() {
		return lineas;
	}
	public void setLineas(int lineas) {
		this.lineas = lineas;
	}
	public int getTarifa() {
		return tarifa;
	}
	public void setTarifa(int tarifa) {
		this.tarifa = tarifa;
	}
	private String usuario;
	private int id_oferta;
	private int lineas;
	private int tarifa;
	
	/**
	 * The offer tariff picks the price table. Below 2, the price is flat per line. At 2 or above,
	 * it drops as the line count grows. For example, tarifa 1 with 3 lines under offer tariff 0
	 * gives 29 × 3 = 87, and tarifa 0 with 12 lines under offer tariff 2 gives 24.5 × 12 = 294. An
	 * unknown tarifa leaves the fee at 0.
	 */
	public  float getCuotaDatos(int tarifa_oferta) {
		if(tarifa_oferta<2){
		// tarifa sin cpyme
		float cuota=0;
		if(tarifa==0)
			cuota=35;
		else if(tarifa==1)
			cuota=29;
		else if(tarifa==2)
			cuota=19;
		else if(tarifa==3)
			cuota=9;
		else if(tarifa==4)
			cuota=Float.parseFloat("24.75");
		return lineas*cuota;
		}
		else{
			float cuota=0;
			//tarifa plan y cpyme avanzado/preaprobada
			if(tarifa==0){
				// The tiers are inclusive: 1–9, 10–14, 15–49 and 50 or more lines. They use the
				// field lineas, the same count the result is multiplied by.
				if(lineas<=9)
					cuota=35;
				else if(lineas<=14)
					cuota=Float.parseFloat("24.5");
				else if(lineas<=49)
					cuota=23;
				else 
					cuota=19;
			}else if (tarifa==1){
				if(lineas<=9)
					cuota=29;
				else if(lineas<=14)
					cuota=Float.parseFloat("16.5");
				else if(lineas<=49)
					cuota=15;
				else 
					cuota=13;
			}else if (tarifa==2){
				if(lineas<=9)
					cuota=19;
				else if(lineas<=14)
					cuota=15;
				else if(lineas<=49)
					cuota=14;
				else 
					cuota=Float.parseFloat("12.5");
				
			}else if (tarifa==3){
				if(lineas<=9)
					cuota=9;
				else if(lineas<=14)
					cuota=Float.parseFloat("7.5");
				else if(lineas<=49)
					cuota=7;
				else 
					cuota=Float.parseFloat("6.5");
			}
			
			// Internet 4G Pro
			if(tarifa==4){
				// Internet 4G Pro has one price in both tables, with no volume tiers.
				cuota=Float.parseFloat("24.75");
			}
			
			
			return lineas*cuota;
		}
	}
	public String getNombreTarifa() {
		// An unknown tarifa gives an empty name.
		return (tarifa==0?"Internet M\u00f3vil Pro 10GB":(tarifa==1?"Internet M\u00f3vil Pro 5GB":(tarifa==2?"Internet M\u00f3vil Pro 3GB":(tarifa==3?"Internet M\u00f3vil Pro 1GB":(tarifa==4?"Internet 4G Pro":"")))));
	}
	/**
	 * The tiers use the numeroLineas argument, not the field lineas: up to 15, 16–30, and above
	 * 30. For example, tarifa 1 with 20 lines gives 53. Tarifa 3, tarifa 4 and unknown codes give
	 * 0.
	 */
	public int getPenalizacion(int numeroLineas) {
		
		return tarifa==0?(numeroLineas<=15?64:(numeroLineas<=30?90:118)):(tarifa==1?(numeroLineas<=15?36:(numeroLineas<=30?53:72)):(tarifa==2?(numeroLineas<=15?15:(numeroLineas<=30?23:30)):0));
	}
}
