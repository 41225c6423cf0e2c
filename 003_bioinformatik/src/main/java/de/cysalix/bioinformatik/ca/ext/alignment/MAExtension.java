/*
 * Lets a component receive a multiple alignment together with the alphabet index and finite
 * alphabet that interpret its symbols.
 */
package de.cysalix.bioinformatik.ca.ext.alignment;

import de.cysalix.bioinformatik.alignment.MultipleAlignment;

import org.biojava.bio.symbol.AlphabetIndex;
import org.biojava.bio.symbol.FiniteAlphabet;

public interface MAExtension {

	public void setAlignment(MultipleAlignment alignment,
			AlphabetIndex alphabetIndex, FiniteAlphabet alphabet);
}
