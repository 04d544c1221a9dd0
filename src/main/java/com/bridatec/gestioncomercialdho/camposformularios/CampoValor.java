/*
 * Common contract for form rows: expose the template field and read or write its value as a
 * string.
 */
package com.bridatec.gestioncomercialdho.camposformularios;

import com.bridatec.gestioncomercialdho.modelo.PlantillaFormularioCampo;

public interface CampoValor {

	public PlantillaFormularioCampo getCampo();

	public String getValor();

	public void setValor(String valor);

}
