package com.bridatec.gestioncomercialdho.extrascalendario;

/**
 * clase de Utilidades del GestionComercialDho
 */
public class Utility {
}
