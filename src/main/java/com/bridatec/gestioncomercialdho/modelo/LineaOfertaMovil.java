/*
 * Describes one group of mobile lines in an offer: a voice/data tariff code (TARIFA_ constants),
 * an Oficina Plus add-on code (OFICINAPLUS_ constants), a line count and flags. getCuota gives the
 * undiscounted per-line price. getCuotaTotal takes that price, stacks percentage discounts chosen
 * by the offer tariff, the base amount and the cpyme discount, and then multiplies by the line
 * count. getCuotaBase, getNombreTarifa, llevaDatos and getPenalizacion are plain lookups on the
 * same tariff code.
 */
package com.bridatec.gestioncomercialdho.modelo;

import android.util.Log;

public class LineaOfertaMovil {
	/**
	 * These values are the tarifa codes that getCuota, getNombreTarifa, llevaDatos and
	 * getPenalizacion compare against.
	 */
	public static final int TARIFA_ILIMITADA_10GB=0;
	public static final int TARIFA_ILIMITADA_4GB=1;
	public static final int TARIFA_ILIMITADA_2GB=2;
	public static final int TARIFA_ILIMITADA_500MB=3;
	public static final int TARIFA_150_300MB=4;
	public static final int TARIFA_TP_24_GLOBAL=5;
	public static final int TARIFA_SIN_TARIFA_50_100=6;
	public static final int TARIFA_SIN_TARIFA_0_50=7;
	public static final int TARIFA_FIJOS_NACIONALES=8;
	
	/**
	 * There is no constant for "none"; any other oplus value adds nothing in getCuota.
	 */
	public static final int OFICINAPLUS_FIJOENELMOVIL=1;
	public static final int OFICINAPLUS_AGENTE_CV=2;
	public static final int OFICINAPLUS_AGENTE_CV_FIJO=3;
	
	public String getUsuario() {
		return usuario;
	}
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}
	public int getIdoferta() {
		return idoferta;
	}
	public void setIdoferta(int idoferta) {
		this.idoferta = idoferta;
	}
	public int getLineas() {
		return lineas;
	}
	public void setLineas(int lineas) {
		this.lineas = lineas;
	}
	public int getPortas() {
		return portas;
	}
	public void setPortas(int portas) {
		this.portas = portas;
	}
	public int getTarifa() {
		return tarifa;
	}
	public void setTarifa(int tarifa) {
		this.tarifa = tarifa;
	}
	public int getOplus() {
		return oplus;
	}
	public void setOplus(int oplus) {
		this.oplus = oplus;
	}
	public boolean isExtfija() {
		return extfija;
	}
	public void setExtfija(boolean extfija) {
		this.extfija = extfija;
	}
	public boolean isTraeterminal() {
		return traeterminal;
	}
	public void setTraeterminal(boolean traeterminal) {
		this.traeterminal = traeterminal;
	}
	private String usuario;
	private int idoferta;
	private int lineas;
	private int portas;
	private int tarifa;
	private int oplus;
	private boolean extfija;
	private boolean traeterminal;
	
	/**
	 * The price is the tariff price plus the add-on price. For example, TARIFA_ILIMITADA_2GB (32)
	 * with OFICINAPLUS_AGENTE_CV_FIJO (10) gives 42. An unknown code in either part contributes 0.
	 */
	public float getCuota(){
		float cu=0;
		//tarifas independientes
		if(tarifa==TARIFA_ILIMITADA_10GB)
			cu+= 70;
		else if(tarifa==TARIFA_ILIMITADA_4GB)
			cu+= 50;
		else if(tarifa==TARIFA_ILIMITADA_2GB)
			cu+= 32;
		else if(tarifa==TARIFA_ILIMITADA_500MB)
			cu+= 24;
		else if(tarifa==TARIFA_150_300MB)
			cu+= 15;
		else if(tarifa==TARIFA_TP_24_GLOBAL)
			cu+= 30;
		else if(tarifa==TARIFA_SIN_TARIFA_50_100)
			cu+= 9;
		else if(tarifa==TARIFA_SIN_TARIFA_0_50)
			cu+= 6;
		else if(tarifa==TARIFA_FIJOS_NACIONALES)
			cu+= 5;
		
			//oplus independientes
		if(oplus==OFICINAPLUS_FIJOENELMOVIL)
			cu+= 5;
			else if(oplus==OFICINAPLUS_AGENTE_CV)
				cu+=5;
			else if(oplus==OFICINAPLUS_AGENTE_CV_FIJO)
				cu+=10;
return cu;
	}
	
	/**
	 * dto collects whole percentage points, which are applied once at the end. For example, with
	 * tarifa_oferta 0, a terminal brought, base 350, dtocpyme 10 and the 4GB tariff (50) plus Fijo
	 * en el móvil (5), dto = 15 + 15 + 10 = 40. ret becomes 60 × 55 / 100 = 33, and 2 lines give
	 * 66.
	 */
	public float getCuotaTotal(int tarifa_oferta, float base, int dtocpyme){
		float ret=getCuota();
		int dto=0;

		
		if(tarifa_oferta<2){
			// The 15% for bringing a terminal applies only when tarifa_oferta is below 2.
			if(traeterminal){
				dto+=15;
			Log.w("descuento", "descuento por traer terminal del 15%");
		}
		}
				

		
				//descuento por valor de la base
				if(tarifa_oferta<1){
					// The base tiers count only when tarifa_oferta is below 1: [100,300) gives 10,
					// [300,600) gives 15, [600,900) gives 20 and 900 or more gives 25, while under
					// 100 gives nothing.
					if(base>=100 && base< 300){
						dto+=10;
						Log.w("descuento", "descuento por valor del 10% base "+base);
						
					}else if(base>=300 && base<600){
						dto+=15;
						Log.w("descuento", "descuento por valor del 15% base "+base);
						
						
					}else if(base>=600 && base<900){
						dto+=20;
						Log.w("descuento", "descuento por valor del 20% base "+base);
						
					}else if(base>=900){
						dto+=25;
						Log.w("descuento", "descuento por valor del 25% base "+base);
						
					}else{
						Log.w("descuento", "descuento por valor del 0% base "+base);
					}
				}else{
					Log.w("descuento", "descuento por valor del 0% base "+base);
				}
		
				if(tarifa_oferta<2){
					// Below offer tariff 2, the cpyme percentage is added exactly as passed in.
					dto+=dtocpyme;
					Log.w("descuento", "descuento por cpyme del "+dtocpyme+"%");
				}
				else{
					//tarifa cpyme preaprobada
				
					if(dtocpyme==0){
						// From offer tariff 2 up, each row equals dtocpyme plus a base step of 0,
						// 10, 15, 20 or 25 (for example 12 + 15 = 27 for base 300–599). A dtocpyme
						// other than 0, 10, 12 or 16 adds nothing. The last else takes every base
						// of 900 or more.
						if(base<100){
							dto+=0;
							Log.w("descuento", "descuento por cpyme preaprobadas del 0%");
						}else if(base>=100 && base<300){
							dto+=10;
							Log.w("descuento", "descuento por cpyme preaprobadas del 10%");
							
						}else if(base>=300 && base<600){
							dto+=15;
							Log.w("descuento", "descuento por cpyme preaprobadas del 15%");
							
						}else if(base>=600 && base<900){
							dto+=20;
							Log.w("descuento", "descuento por cpyme preaprobadas del 20%");
							
						}else{
							dto+=25;
							Log.w("descuento", "descuento por cpyme preaprobadas del 25%");
							
						}
				
					}else if (dtocpyme==10){
						if(base<100){
							dto+=10;
							Log.w("descuento", "descuento por cpyme preaprobadas del 10%");
						}else if(base>=100 && base<300){
							dto+=20;
							Log.w("descuento", "descuento por cpyme preaprobadas del 20%");
							
						}else if(base>=300 && base<600){
							dto+=25;
							Log.w("descuento", "descuento por cpyme preaprobadas del 25%");
							
						}else if(base>=600 && base<900){
							dto+=30;
							Log.w("descuento", "descuento por cpyme preaprobadas del 30%");
							
						}else{
							dto+=35;
							Log.w("descuento", "descuento por cpyme preaprobadas del 35%");
							
						}
					}else if (dtocpyme==12){
						if(base<100){
							dto+=12;
							Log.w("descuento", "descuento por cpyme preaprobadas del 12%");
						}else if(base>=100 && base<300){
							dto+=22;
							Log.w("descuento", "descuento por cpyme preaprobadas del 22%");
							
						}else if(base>=300 && base<600){
							dto+=27;
							Log.w("descuento", "descuento por cpyme preaprobadas del 27%");
							
						}else if(base>=600 && base<900){
							dto+=32;
							Log.w("descuento", "descuento por cpyme preaprobadas del 32%");
							
						}else{
							dto+=37;
							Log.w("descuento", "descuento por cpyme preaprobadas del 37%");
							
						}
					}else if (dtocpyme==16){
						if(base<100){
							dto+=16;
							Log.w("descuento", "descuento por cpyme preaprobadas del 16%");
						}else if(base>=100 && base<300){
							dto+=26;
							Log.w("descuento", "descuento por cpyme preaprobadas del 26%");
							
						}else if(base>=300 && base<600){
							dto+=31;
							Log.w("descuento", "descuento por cpyme preaprobadas del 31%");
							
						}else if(base>=600 && base<900){
							dto+=36;
							Log.w("descuento", "descuento por cpyme preaprobadas del 36%");
							
						}else{
							dto+=41;
							Log.w("descuento", "descuento por cpyme preaprobadas del 41%");
							
						}
					}
					
					}

		
		
		//con tarifa cpyme preaprobada la cuota por linea se redondea a un entero
		Log.w("descuento ", "el precio original es "+ret);
		Log.w("descuento ", "el descuento es "+dto);
		// With dto of 0 the per-line price is left as is. Otherwise it is scaled: dto 25 on 50
		// gives 75 × 50 / 100 = 37.5.
		if(dto>0){
			ret=((100-dto)*ret)/100;
		}
		Log.w("descuento ", "el precio final es "+ret);

		// From offer tariff 2 up, the discounted per-line price is rounded to a whole number
		// before multiplying. For example, 37.5 on 4 lines gives 38 × 4 = 152, against 150 below
		// tariff 2.
		return tarifa_oferta<2?(lineas*ret):(lineas*Math.round(ret));
	}
	public float getCuotaBase(){
		// List price for all lines, with no discount applied.
		return lineas*getCuota();		
	}
	public String getNombreTarifa() {
		// An unknown tarifa gives an empty name.
		return (tarifa==TARIFA_ILIMITADA_10GB?"Ilimitada+10GB":(tarifa==TARIFA_ILIMITADA_4GB?"Ilimitada+4GB":(tarifa==TARIFA_ILIMITADA_2GB?"Ilimitada+2GB":(tarifa==TARIFA_ILIMITADA_500MB?"Ilimitada+500MB":(tarifa==TARIFA_150_300MB?"150'+300MB":(tarifa==TARIFA_TP_24_GLOBAL?"TP 24 Global":
	(tarifa==TARIFA_SIN_TARIFA_50_100?"Sin tarifa plana (50-100 min)":(tarifa==TARIFA_SIN_TARIFA_0_50?"Sin tarifa plana (0-50 min)":(tarifa==TARIFA_FIJOS_NACIONALES?"Fijos Nacionales":"")))))))));
	}
	public boolean llevaDatos(){
		// True only for codes 0–4, the tariffs that include a data allowance.
		return (tarifa==TARIFA_ILIMITADA_10GB||tarifa==TARIFA_ILIMITADA_4GB||tarifa==TARIFA_ILIMITADA_2GB||tarifa==TARIFA_ILIMITADA_500MB||tarifa==TARIFA_150_300MB);
	}
	public float getPenalizacion(int numeroLineas) {
		
		// The tiers use numeroLineas: up to 15, 16–30, above 30. For example, TARIFA_ILIMITADA_4GB
		// with 20 lines gives 165. The 2GB, 500MB and 150'+300MB rows match LineaOfertaDatos
		// tarifas 0, 1 and 2, and the other codes give 0.
		return tarifa==TARIFA_ILIMITADA_10GB?(numeroLineas<=15?163:(numeroLineas<=30?234:273)):(tarifa==TARIFA_ILIMITADA_4GB?(numeroLineas<=15?110:(numeroLineas<=30?165:200)):(tarifa==TARIFA_ILIMITADA_2GB?(numeroLineas<=15?64:(numeroLineas<=30?90:118)):(tarifa==TARIFA_ILIMITADA_500MB?(numeroLineas<=15?36:(numeroLineas<=30?53:72)):(tarifa==TARIFA_150_300MB?(numeroLineas<=15?15:(numeroLineas<=30?23:30)):
		(0)))));
	}

}
