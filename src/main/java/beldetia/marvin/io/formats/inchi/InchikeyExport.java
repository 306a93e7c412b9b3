/*
 * Produces InChIKey text instead of InChI by overriding convert. A reaction has its agents removed
 * and is exported as RXN, and InChIService then makes the long, short and web RInChIKeys from it.
 * A single molecule gets the inherited option string, has its type-9 bonds removed from a clone,
 * is exported to InChIKey and gets the "InChIKey=" prefix. Unlike the parent, it does no
 * preconvert, dearomatization or 2D clean.
 */
package beldetia.marvin.io.formats.inchi;

import beldetia.formats.MolExporter;
import beldetia.marvin.io.MolExportException;
import beldetia.struc.MDocument;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.noam.connector.CoreComponentFactory;
import com.beldetia.noam.connector.NOAMExporter;
import com.beldetia.noam.exporters.DocumentExporterContext;
import com.beldetia.noam.exporters.exceptions.ExporterException;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.beldetia.inchi.connector.InChIService;
import org.beldetia.inchi.connector.InChIServiceException;
import org.beldetia.inchi.connector.RInChIKeyType;

public class InchikeyExport extends InchiExport {


    /**
     * Exports the molecule to InChIKey String.
     *
     * @throws MolExportException if there was an exception during export
     */
    @Override
    public Object convert(Molecule mol) throws MolExportException {

        // reaction conversion
        if (mol.isReaction()) {
            try {
                RxnMolecule cloned = null;
                if (mol instanceof RxnMolecule) {
                    cloned = (RxnMolecule) mol.clone();
                } else if (mol instanceof RgMolecule
                        && ((RgMolecule) mol).getRoot() instanceof RxnMolecule) {
                    cloned = (RxnMolecule) ((RgMolecule) mol).getRoot().clone();
                }
                // When cloned is null, the code continues to the single-molecule InChIKey path
                // below.
                if (cloned != null) {
                    boolean agentsRemoved = false;
                    // agents (component type 2) are removed from the last one
                    for(int ac=cloned.getAgentCount()-1;ac>=0;ac--){
                        // Counting down keeps each lower agent index valid after a removal; with 2
                        // agents, index 1 is removed and then index 0.
                        cloned.removeComponent(2,ac);
                        agentsRemoved = true;
                    }
                    String rxn = MolExporter.exportToFormat(cloned, "rxn");
                    InChIService inchiService = new InChIService();
                    String longKey = inchiService.generateRInChIKeyFromMDL(rxn, RInChIKeyType.LONG);
                    String shortKey = inchiService.generateRInChIKeyFromMDL(rxn, RInChIKeyType.SHORT);
                    String webKey = inchiService.generateRInChIKeyFromMDL(rxn, RInChIKeyType.WEB);
                    // The three keys are returned in the fixed order long, short, web, one per
                    // line.
                    String result = longKey + System.lineSeparator() + shortKey + System.lineSeparator() + webKey ;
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
        // The inherited parser applies here, so the automatic SAbs/SRel choice and passed-through
        // options work the same as for InChI.
        String options = createOptionString(mol);

        DocumentExporterContext context = DocumentExporterContext.builder()
                .toInChIKey()
                .withOptions(options)
                .build();
        // The structure goes to the exporter as cloned, without the parent's preconvert,
        // dearomatization or coordinate clean.
        Molecule cloned = mol.clone();

        // remove coordinate bonds (bond type 9)
        List<MolBond> coordinateBonds = cloned.bonds().stream()
            .filter(x -> x.getType() == 9)
            .collect(Collectors.toList());
        // The bonds are collected before removal so the bond list is not changed while it is
        // streamed.
        coordinateBonds.forEach(x -> cloned.removeBond(x));

        MDocument doc = new MDocument(cloned);
        CoreComponentFactory componentFactory = new CoreComponentFactory();
        try {
            String result = new String(exporter.export(componentFactory.wrapDocument(doc), context));
            // The prefix is always added, even to an empty result, whereas the parent leaves out
            // an empty key.
            return "InChIKey=" + result;
        } catch (ExporterException e) {
            throw new MolExportException("InChI Export failed", e);
        }
    }
}
