// Stand-in for the InChI connector's service: RInChI from RXN text, handed on to cdk-rinchi.
package org.beldetia.inchi.connector;

import java.io.IOException;
import java.io.StringReader;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.rinchi.RInChIGenerator;
import org.openscience.cdk.rinchi.StatusMessagesOutput;
import org.openscience.cdk.silent.Reaction;

/**
 * Generates RInChIs and RInChIKeys from MDL RXN V2000 text.
 */
public class InChIService {

    public String generateRInChIFromMDL(String rxn) throws InChIServiceException {
        return generate(rxn).getRInChI();
    }

    /** Returns the long, short or web RInChIKey. */
    public String generateRInChIKeyFromMDL(String rxn, RInChIKeyType type)
            throws InChIServiceException {
        RInChIGenerator generator = generate(rxn);
        return type == RInChIKeyType.LONG ? generator.getLongRInChIKey()
                : type == RInChIKeyType.SHORT ? generator.getShortRInChIKey()
                : generator.getWebRInChIKey();
    }

    private RInChIGenerator generate(String rxn) throws InChIServiceException {
        IReaction reaction;
        try (MDLRXNV2000Reader reader = new MDLRXNV2000Reader(new StringReader(rxn))) {
            reaction = reader.read(new Reaction());
        } catch (CDKException | IOException e) {
            throw new InChIServiceException("Unreadable RXN: " + e.getMessage(), e);
        }
        RInChIGenerator generator = new RInChIGenerator().generate(reaction);
        if (generator.getStatus() == StatusMessagesOutput.Status.ERROR) {
            throw new InChIServiceException(String.join("; ", generator.getMessages()));
        }
        return generator;
    }
}
