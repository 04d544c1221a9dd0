package com.bridatec.gestioncomercialdho;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Log in, the first sync and the main menu against the server stand-in. */
public class SesionTest extends ConServidor {

	@Test
	public void entraSincronizaYAbreElMenu() throws Exception {
		MenuPrincipal menu = entra();
		assertTrue(filas("clientes") >= 3);
		assertTrue(filas("eventos") > 0);
	}
}
