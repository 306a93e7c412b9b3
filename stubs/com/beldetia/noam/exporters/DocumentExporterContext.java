// Stand-in for the toolkit's export context: the target format and the option string.
package com.beldetia.noam.exporters;

/**
 * The format to export to, InChI or InChIKey, and the option string; built in place.
 */
public final class DocumentExporterContext {

    private boolean inchiKey;
    private String options = "";

    public static DocumentExporterContext builder() {
        return new DocumentExporterContext();
    }

    public DocumentExporterContext toInChI() {
        inchiKey = false;
        return this;
    }

    public DocumentExporterContext toInChIKey() {
        inchiKey = true;
        return this;
    }

    public DocumentExporterContext withOptions(String options) {
        this.options = options;
        return this;
    }

    public DocumentExporterContext build() {
        return this;
    }

    public boolean isInChIKey() {
        return inchiKey;
    }

    public String getOptions() {
        return options;
    }
}
