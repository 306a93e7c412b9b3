/*
 * Turns a Molecule into InChI text, with an optional InChIKey line, or turns a reaction into
 * RInChI text. Tokens read by parseOption are stored in optC. createOptionString then turns them
 * into the exporter's option string and sets the flags as it goes, so convert must call it before
 * checking inchikeyNeeded. Reactions are exported as RXN and passed to InChIService. Other
 * structures go through preconvert, dearomatization, a 2D clean when they have no coordinates, and
 * removal of type-9 bonds, then NOAMExporter exports them.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.calculations.clean.Cleaner;
import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.CoreComponentFactory;
import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.beldetia.inchi.connector.InChIService;
import org.beldetia.inchi.connector.InChIServiceException;

public class InchiExport extends MolExportModule {

    /**
     * Name of the ignore warning options.
     */
    public static final String IGNORE_WARNINGS = "Woff";

    /**
     * Name of include warning option.
     */
    public static final String INCLUDE_WARNINGS = "IncludeWarnings";

    /**
     * InchiExport cleaning is off.
     * @return true if molecule is cleanable.
     */
    public boolean isCleanable() {
        // Cleaning is turned off for this module; convert runs its own 2D clean, and only when the
        // structure has dimension 0.
        return false;
    }

    // inchi options
    protected ArrayList<String> optC = new ArrayList<>();

    // Starter character for InChI options: '/' on Windows, '-' otherwise.
    public static final String OPTION_STARTER_CHARACTER =
            (System.getProperty("file.separator").startsWith("\\")) ? "/" : "-";

    // Do we need to generate InChI AuxInfo ?
    protected boolean auxInfoNeeded;
    // Do we need to generate InChIKey ?
    protected boolean inchikeyNeeded;

    protected boolean warningsNeeded;
    protected boolean includeWarnings;

    protected void getOptionDescriptors(String fmtname, String optnames, List l) {
    }

    /**
     * Exports the molecule to InChI String.
     *
     * @throws MolExportException if there was an exception during export
     */
    public Object convert(Molecule mol) throws MolExportException {

        // reaction conversion
        if (mol.isReaction()) {
            // Both RInChI failure types are wrapped in MolExportException, each with its own
            // message.
            try {
                RxnMolecule cloned = null;
                if (mol instanceof RxnMolecule) {
                    cloned = (RxnMolecule) mol.clone();
                } else if (mol instanceof RgMolecule
                        && ((RgMolecule) mol).getRoot() instanceof RxnMolecule) {
                    cloned = (RxnMolecule) ((RgMolecule) mol).getRoot().clone();
                }
                // A reaction that is neither an RxnMolecule nor an RgMolecule with an RxnMolecule
                // root leaves cloned null and continues to the single-molecule path below.
                if (cloned != null) {
                    boolean agentsRemoved = false;
                    // agents (component type 2) are removed from the last one
                    for(int ac=cloned.getAgentCount()-1;ac>=0;ac--){
                        // Removing index ac leaves the lower indices where they are, so counting
                        // down removes every agent: with 3 agents, indices 2, 1 and 0 are removed.
                        cloned.removeComponent(2,ac);
                        agentsRemoved = true;
                    }
                    String rxn = MolExporter.exportToFormat(cloned, "rxn");
                    InChIService inchiService = new InChIService();
                    String result = inchiService.generateRInChIFromMDL(rxn);
                    // The warning goes on its own line after the RInChI, so callers see it as part
                    // of the returned text.
                    if(agentsRemoved){
                        result = result + System.lineSeparator() + "Warning: Agents has been removed. Agent export not supported yet.";
                    }
                    return result;
                }
            } catch (IOException e) {
                throw new MolExportException("RInChI export failed, could not generate RXN", e);
            } catch (InChIServiceException e) {
                throw new MolExportException("RInChI export failed", e);
            }

        }

        NOAMExporter exporter = new NOAMExporter();
        // This call must come before the inchikeyNeeded check below, because it is what sets that
        // flag from the "key" option.
        String options = createOptionString(mol);

        DocumentExporterContext context = DocumentExporterContext.builder()
                .toInChI()
                .withOptions(options)
                .build();
        // The option string was built from the original mol, so its stereo check sees the input,
        // not the preconverted copy.
        Molecule cloned = preconvert(mol);

        cloned.dearomatize();

        // Dimension 0 means there are no coordinates, so a 2D clean adds them before export.
        if (cloned.getDim() == 0) { // some 2D clean
            Cleaner.clean(cloned, 2);
        }

        // remove coordinate bonds (bond type 9)
        List<MolBond> coordinateBonds = cloned.bonds().stream()
            .filter(x -> x.getType() == 9)
            .collect(Collectors.toList());
        // The bonds are collected into a list first, so the molecule's bond list is not changed
        // while it is being streamed.
        coordinateBonds.forEach(cloned::removeBond);
        
        MDocument doc = new MDocument(cloned);
        CoreComponentFactory componentFactory = new CoreComponentFactory();
        try {
            // new String(byte[]) decodes the exported bytes with the platform default charset.
            String result = new String(exporter.export(componentFactory.wrapDocument(doc), context));
            if(inchikeyNeeded) {
                // The key comes from a second export of the same document, with empty options, so
                // InChI options such as stereo flags do not reach it.
                context = DocumentExporterContext.builder()
                        .toInChIKey()
                        .withOptions("")
                        .build();
                String inchiKey = new String(exporter.export(componentFactory.wrapDocument(doc), context));
                // An empty key adds no line, so the result is then the InChI alone.
                if(inchiKey.length() > 0){
                    result = result + System.lineSeparator() + "InChIKey=" + inchiKey;
                }
            }

            return result;
        } catch (ExporterException e) {
            throw new MolExportException("InChI Export failed", e);
        }

    }

    /**
     * Default parsing of options. String option can start with "-" or "/"
     * depending on the operating system.
     */
    protected String createOptionString(Molecule mol) {
        // Every option string starts with WarnOnEmptyStructure; for example, on a '-' platform
        // with no options and an absolute-stereo molecule with a parity atom, the result is
        // "-WarnOnEmptyStructure -SAbs".
        StringBuilder inchiopts = new StringBuilder(OPTION_STARTER_CHARACTER).append("WarnOnEmptyStructure");
        boolean stereoSet = false;
        for (int i=0; i<optC.size(); i++) {
            String nextOption = optC.get(i);
            // Not part of the else-if chain below, so "AuxNone" clears auxInfoNeeded and is still
            // appended as a passed-through option.
            if(nextOption.equalsIgnoreCase("auxnone")){
                auxInfoNeeded = false;
            }
            if(nextOption.equalsIgnoreCase("key")){
                // The flags set here are fields and are never reset in this method, so a flag set
                // by one call stays set for later calls on the same instance.
                inchikeyNeeded = true;
            } else if(nextOption.equalsIgnoreCase(IGNORE_WARNINGS)){
                warningsNeeded = false;
            } else if(nextOption.equalsIgnoreCase(INCLUDE_WARNINGS)){
                includeWarnings = true;
            } else if (isStereoOption(nextOption)){
                // A stereo option the caller gives replaces the automatic SAbs/SRel choice below.
                stereoSet = true;
                inchiopts.append(" ").append(OPTION_STARTER_CHARACTER).append(nextOption);
            } else {
                inchiopts.append(" ").append(OPTION_STARTER_CHARACTER).append(nextOption);
            }
        }

        // Example: optC ["key","SNon"] on a '-' platform gives "-WarnOnEmptyStructure -SNon" with
        // inchikeyNeeded true; optC ["key"] with a relative-stereo parity atom gives "... -SRel".
        if (!stereoSet) {
            if (isStereoImportant(mol)) {
                if (mol.isAbsStereo()) {
                    inchiopts.append(" ").append(OPTION_STARTER_CHARACTER).append("SAbs");
                } else {
                    inchiopts.append(" ").append(OPTION_STARTER_CHARACTER).append("SRel");
                }
            } else {
                inchiopts.append(" ").append(OPTION_STARTER_CHARACTER).append("SAbs");
            }
        }
        return inchiopts.toString();
    }

    /**
     * Returns true at the first atom that has stereo group type 2 or 3 or a nonzero parity; an
     * empty molecule gives false, which selects SAbs.
     */
    private boolean isStereoImportant(Molecule mol) {
        boolean stereoFound = false;
        for (MolAtom atom: mol.atoms()) {
            // stereo group types 2 and 3
            if (atom.getStereoGroupType() == 2 || atom.getStereoGroupType() == 3) {
                stereoFound = true;
                break;
            }
            if (mol.getParity(mol.indexOf(atom)) != 0){
                stereoFound = true;
                break;
            }
        }
        return stereoFound;
    }

    /**
     * Matches case-insensitively, so "SREL" and "srel" both count as stereo options.
     */
    private boolean isStereoOption(String nextOption) {
        String opt = nextOption.toLowerCase();
        return opt.equals("snon") ||
                opt.equals("srel") ||
                opt.equals("srac") ||
                opt.equals("sabs") ||
                opt.equals("sucf") ||
                opt.equals("suu") ||
                opt.equals("chiralflagon") ||
                opt.equals("chiralflagoff");
    }

    /**
     * Converts to a structure acceptable by getInchi.
     * Removes AROMATIC bonds.
     */
    protected Molecule initInchi(Molecule mol) {
        // Applies the same preconvert and dearomatize steps as convert, but not the 2D clean or
        // the bond removal.
        mol = preconvert(mol);
        mol.dearomatize();
        return mol;
    }

    /**
     * Extract option String.
     */
    @Override
    protected int parseOption(String opts, int i) {
        // Standard parsing
        int ii = super.parseOption(opts, i);
        // A changed index means the superclass consumed the option, so this method does not read
        // it again.
        if (ii != i) {
            return ii;
        }


        int j;
        // The token runs up to the first space, comma, newline or tab; for "key,SNon" read from 0
        // this stops at j = 3.
        for (j = i; j < opts.length(); j++) {
            char c = opts.charAt(j);
            if (' ' == c || ',' == c || '\n' == c || '\t' == c) {
                break;
            }
        }

        if (i == j) {
            // The character at i is a delimiter, so it is skipped by returning the next index.
            return i + 1;
        }

        String s = opts.substring(i, j);

        // options not supported by this module are skipped
        if (!(s.equals("D") || s.equals("EQU") || s.equals("Fnumber") || s.equals("Wnumber") || s.equals("NoLabels") || s.equals("OutputSDF") || s.equals("STDIO") || s.equals("WarnOnEmptyStructure") || s.startsWith("SDF:") || s.equals("CML"))) {
            // Tokens on the exclusion list are dropped, and every other token, unknown ones
            // included, is kept and forwarded by createOptionString.
            optC.add(s);
        }
        return j;
    }
}
