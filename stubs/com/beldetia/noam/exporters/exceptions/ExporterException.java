// Stand-in for the toolkit's exporter exception.
package com.beldetia.noam.exporters.exceptions;

/**
 * Thrown when a document cannot be exported.
 */
public class ExporterException extends Exception {

    public ExporterException(String message) {
        super(message);
    }
}
