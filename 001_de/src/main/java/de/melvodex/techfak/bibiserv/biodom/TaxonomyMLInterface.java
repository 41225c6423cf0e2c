package de.melvodex.techfak.bibiserv.biodom;

/**
 * Marker interface with no methods; TaxonomyML implements it.
 */
public interface TaxonomyMLInterface {

}
