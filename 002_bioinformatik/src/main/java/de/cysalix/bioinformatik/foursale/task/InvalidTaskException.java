package de.cysalix.bioinformatik.foursale.task;

/**
*
* Signals an invalid task.
*
*/
public class InvalidTaskException extends Exception {   
}
