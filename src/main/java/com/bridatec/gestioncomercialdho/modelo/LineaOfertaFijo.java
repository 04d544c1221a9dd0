/*
 * Describes the fixed-line part of an offer: one package code (CP_ constants), a voice flat-rate
 * code (VOZ_ constants) and counts of extras such as DDIs, IPs, faxes, dedicated lines and DECT,
 * advanced and premium handsets. getCuotaFijo adds up the monthly fee from the package, the voice
 * plan and each extra's unit price. getNombreTarifa and getDtoCpyme map the package code to its
 * label and its discount percentage.
 */
package com.bridatec.gestioncomercialdho.modelo;

public class LineaOfertaFijo {
	public static final int CP_NINGUNO=0;
	public static final int CP_CONECTA_2A=1;
	public static final int CP_CONECTA_4A=2;
	public static final int CP_CONECTA_2D=3;
	public static final int CP_CONECTA_2A_CENTRALITA=4;
	public static final int CP_CONECTA_3A_CENTRALITA=5;
	public static final int CP_CONECTA_4A_CENTRALITA=6;
	public static final int CP_CONECTA_4D=7;
	public static final int CP_CONECTA_6D=8;
	public static final int CP_CONECTA_8D=9;
	public static final int CP_CENTRALITA_IP=10;
	
	
	/**
	 * VOZ_NINGUNO, like any value not listed here, adds nothing to getCuotaFijo.
	 */
	public static final int VOZ_NINGUNO=0;
	public static final int VOZ_TP_FIJO_MOVIL_250=1;
	public static final int VOZ_TP_FIJO_MOVIL_600=2;
	
	public int getDect() {
		return dect;
	}
	public void setDect(int dect) {
		this.dect = dect;
	}
	public int getAvanzado() {
		return avanzado;
	}
	public void setAvanzado(int avanzado) {
		this.avanzado = avanzado;
	}
	public int getPremium() {
		return premium;
	}
	public void setPremium(int premium) {
		this.premium = premium;
	}
	public int getIdoferta() {
		return idoferta;
	}
	public void setIdoferta(int idoferta) {
		this.idoferta = idoferta;
	}
	public int getVoz() {
		return voz;
	}
	public void setVoz(int voz) {
		this.voz = voz;
	}
	public int getDdis() {
		return ddis;
	}
	public void setDdis(int ddis) {
		this.ddis = ddis;
	}
	public int getIps() {
		return ips;
	}
	public void setIps(int ips) {
		this.ips = ips;
	}
	public int getFax() {
		return fax;
	}
	public void setFax(int fax) {
		this.fax = fax;
	}
	public int getDedicadas() {
		return dedicadas;
	}
	public void setDedicadas(int dedicadas) {
		this.dedicadas = dedicadas;
	}
	public int getCp() {
		return cp;
	}
	public void setCp(int cp) {
		this.cp = cp;
	}

	/**
	 * The counts below are multiplied by a fixed unit price in getCuotaFijo, so a negative count
	 * lowers the fee.
	 */
	private int idoferta;
	private int voz;
	private int ddis;
	private int ips;
	private int fax;
	private int dedicadas;
	private int dect;
	private int avanzado;
	private int premium;
	private int cp;
	
	public String getSede() {
		return sede;
	}
	public void setSede(String sede) {
		this.sede = sede;
	}
	private String sede;
	
	/**
	 * cp holds one value, so at most one package price is added, and CP_NINGUNO or an unknown code
	 * adds none. For example, CP_CONECTA_2A with the 250 voice plan, 2 DDIs, 3 advanced and 2
	 * premium gives 59.95 + 9 + 4 + 47.85 + 43.9 + 5 = 169.7, as a float.
	 */
	public float getCuotaFijo() {
		float ret=0;
		if(cp==CP_CONECTA_2A)
			ret+= Float.parseFloat("59.95");
		if(cp==CP_CONECTA_4A)
			ret+= Float.parseFloat("99.95");
		if(cp==CP_CONECTA_2D)
			ret+= Float.parseFloat("69.95");
		if(cp==CP_CONECTA_2A_CENTRALITA)
			ret+= Float.parseFloat("69.95");
		if(cp==CP_CONECTA_3A_CENTRALITA)
			ret+= Float.parseFloat("89.95");
		if(cp==CP_CONECTA_4A_CENTRALITA)
			ret+= Float.parseFloat("109.95");
		if(cp==CP_CONECTA_4D)
			ret+= Float.parseFloat("109.95");
		if(cp==CP_CONECTA_6D)
			ret+= Float.parseFloat("149.95");
		if(cp==CP_CONECTA_8D)
			ret+= Float.parseFloat("189.95");
		if(cp==CP_CENTRALITA_IP)
			ret+= Float.parseFloat("75.95");
		
		if(voz==VOZ_TP_FIJO_MOVIL_250)
			ret+=9;
		if(voz==VOZ_TP_FIJO_MOVIL_600)
			ret+=19;
		
		ret+=ddis*2;
		ret+=ips*12;
		ret+=fax*19;
		ret+=dedicadas*Float.parseFloat("27.45");
		ret+=dect*Float.parseFloat("5.95");
		ret+=avanzado*Float.parseFloat("15.95");
		ret+=premium*Float.parseFloat("21.95");
		// The 5 surcharge is added at most once. With non-negative counts, the three branches
		// amount to "more than 4 advanced and premium together".
		if(premium>4)
			ret+=5;
		else if(avanzado>4)
			ret+=5;
		else if((premium+avanzado)>4)
			ret+=5;
			
		
		return ret;
	}
	public String getNombreTarifa() {
		// An unknown cp, including CP_NINGUNO, gives an empty name.
		return cp==CP_CONECTA_2A?"Conecta 2A":(cp==CP_CONECTA_4A?"Conecta 4A":(cp==CP_CONECTA_2D?"Conecta 2D":(cp==CP_CONECTA_2A_CENTRALITA?"Conecta 2A centralita":(cp==CP_CONECTA_3A_CENTRALITA?"Conecta 3A centralita":(cp==CP_CONECTA_4A_CENTRALITA?"Conecta 4A centralita":(cp==CP_CONECTA_4D?"Conecta 4D":(cp==CP_CONECTA_6D?"Conecta 6D":(cp==CP_CONECTA_8D?"Conecta 8D":(cp==CP_CENTRALITA_IP?"Centralita IP":""))))))))) ;
	}
	public int getDtoCpyme() {
		// Returns only 0, 10, 12 or 16, which are the same dtocpyme values that
		// LineaOfertaMovil.getCuotaTotal branches on.
		return cp==CP_CENTRALITA_IP?10:(cp==CP_CONECTA_2A?10:(cp==CP_CONECTA_4A?12:(cp==CP_CONECTA_2D?10:cp==CP_CONECTA_2A_CENTRALITA?10:cp==CP_CONECTA_3A_CENTRALITA? 12:cp==CP_CONECTA_4A_CENTRALITA?12:cp==CP_CONECTA_4D?12:cp==CP_CONECTA_6D?16:cp==CP_CONECTA_8D?16:0)));
	}
}
