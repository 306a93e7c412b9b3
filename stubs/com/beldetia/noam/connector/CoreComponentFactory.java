// Stand-in for the toolkit's component factory: the document is passed on as it is.
package com.beldetia.noam.connector;

import beldetia.struc.MDocument;

/**
 * Wraps documents for NOAMExporter.
 */
public class CoreComponentFactory {

    /** The stand-in exporter takes the document itself. */
    public MDocument wrapDocument(MDocument doc) {
        return doc;
    }
}
