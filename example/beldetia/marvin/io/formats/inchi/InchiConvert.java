// Example host: plays the framework's part in starting the InChI import and export modules.
package beldetia.marvin.io.formats.inchi;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file of InChI and RInChI lines and prints each record exported as InChI or InChIKey.
 * Usage: {@code inchi[:OPTIONS]|inchikey[:OPTIONS] FILE}.
 */
public final class InchiConvert {

    private InchiConvert() {
    }

    /**
     * Exits with 2 on bad usage, 1 if any record failed, 0 otherwise; an unreadable file escapes
     * as IOException.
     */
    public static void main(String[] args) throws IOException {
        // Exactly two arguments; the first is inchi or inchikey, optionally followed by a colon
        // and options, so "inchikey:AuxNone" passes and "inchis" does not.
        if (args.length != 2 || !args[0].matches("(inchi|inchikey)(:.*)?")) {
            System.err.println("Usage: inchi[:OPTIONS]|inchikey[:OPTIONS] FILE");
            System.exit(2);
        }
        // Limit 2 keeps later colons inside the options: "inchi:key,SDF:x" gives "inchi" and
        // "key,SDF:x".
        String[] format = args[0].split(":", 2);
        InchiExport exporter = format[0].equals("inchikey") ? new InchikeyExport() : new InchiExport();
        String opts = format.length > 1 ? format[1] : "";
        // There is no increment here: parseOption returns the index after what it consumed, so
        // each call must move past i for the loop to end.
        for (int i = 0; i < opts.length(); ) {
            i = exporter.parseOption(opts, i);
        }
        boolean failed = false;
        try (InputStream in = new FileInputStream(args[1])) {
            MolInputStream istream = new MolInputStream(in);
            InchiImport importer = new InchiImport();
            importer.initMolImport(istream);
            for (String line = istream.readLine(); line != null; line = istream.readLine()) {
                if (line.isBlank()) {
                    continue;
                }
                // The line was read only to skip blanks; putting it back lets the importer, which
                // reads the same stream, start its record on it.
                istream.putBackLine();
                try {
                    Molecule mol = importer.createMol();
                    importer.readMol(mol);
                    System.out.println(exporter.convert(mol));
                } catch (Exception e) {
                    System.err.println(e.getMessage()
                            + (e.getCause() != null ? ": " + e.getCause().getMessage() : ""));
                    failed = true;
                }
            }
        }
        System.exit(failed ? 1 : 0);
    }
}
