/*
 * Exposes the app's ORM-mapped tables to other components through an Android content provider
 * built on OrmLite's simple provider base. The base class opens the database through the helper
 * class named below and dispatches each query, insert, update or delete by matching the incoming
 * URI against the patterns registered in onCreate. Each bean class gets two entries: one for the
 * whole table and one for a single row picked by a numeric id in the last path segment.
 */
package com.bridatec.gestioncomercialdho.database;

import com.tojc.ormlite.android.OrmLiteSimpleContentProvider;
import com.tojc.ormlite.android.framework.MatcherController;
import com.tojc.ormlite.android.framework.MimeTypeVnd;

public class ClienteProvider extends OrmLiteSimpleContentProvider<OrmHelper> {
    @Override
    protected Class<OrmHelper> getHelperClass() {
        return OrmHelper.class;
    }

    @Override
    public boolean onCreate() {
        // Each add call takes the bean class, whether the URI means a collection or one row, a
        // path pattern appended to that class's content URI, and an integer code. Every code here
        // is distinct, so matched URIs can be told apart; a new table needs a fresh pair of codes.
        setMatcherController(
                new MatcherController()
                        .add(ClienteBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 1)
                        .add(ClienteBean.class, MimeTypeVnd.SubType.ITEM, "#", 2)

                        .add(EventoBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 3)
                        .add(EventoBean.class, MimeTypeVnd.SubType.ITEM, "#", 4)

                        .add(ParametrosBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 5)
                        .add(ParametrosBean.class, MimeTypeVnd.SubType.ITEM, "#", 6)

                        .add(PosicionBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 7)
                        .add(PosicionBean.class, MimeTypeVnd.SubType.ITEM, "#", 8)

                        .add(OportunidadBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 9)
                        .add(OportunidadBean.class, MimeTypeVnd.SubType.ITEM, "#", 10)

                        .add(FicheroBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 11)
                        .add(FicheroBean.class, MimeTypeVnd.SubType.ITEM, "#", 12)

                        .add(LineaBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 13)
                        .add(LineaBean.class, MimeTypeVnd.SubType.ITEM, "#", 14)

                        .add(CampanyaBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 15)
                        .add(CampanyaBean.class, MimeTypeVnd.SubType.ITEM, "#", 16)

                        .add(CampanyaOpBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 17)
                        .add(CampanyaOpBean.class, MimeTypeVnd.SubType.ITEM, "#", 18)

                        .add(CampanyaEventoBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 21)
                        .add(CampanyaEventoBean.class, MimeTypeVnd.SubType.ITEM, "#", 22)

                        .add(CampanyaClienteBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 23)
                        .add(CampanyaClienteBean.class, MimeTypeVnd.SubType.ITEM, "#", 24)

                        .add(PlantillaEstadoBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 25)
                        .add(PlantillaEstadoBean.class, MimeTypeVnd.SubType.ITEM, "#", 26)

                        .add(PlantillaTransicionBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 27)
                        .add(PlantillaTransicionBean.class, MimeTypeVnd.SubType.ITEM, "#", 28)

                        .add(PlantillaFormularioBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 29)
                        .add(PlantillaFormularioBean.class, MimeTypeVnd.SubType.ITEM, "#", 30)

                        .add(PlantillaFormularioCampoBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 31)
                        .add(PlantillaFormularioCampoBean.class, MimeTypeVnd.SubType.ITEM, "#", 32)

                        .add(PlantillaRellenaBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 33)
                        .add(PlantillaRellenaBean.class, MimeTypeVnd.SubType.ITEM, "#", 34)
                        .add(PlantillaRellenaCampoBean.class, MimeTypeVnd.SubType.DIRECTORY, "", 35)
                        .add(PlantillaRellenaCampoBean.class, MimeTypeVnd.SubType.ITEM, "#", 36)
        );
        // Returning true tells Android the provider started and can take requests.
        return true;
    }
}
