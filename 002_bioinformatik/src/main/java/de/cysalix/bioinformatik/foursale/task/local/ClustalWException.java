/*
 * Checked error raised when an external alignment binary fails to run or to produce output.
 */
package de.cysalix.bioinformatik.foursale.task.local;

@SuppressWarnings("serial")
public class ClustalWException extends Exception
{
	public ClustalWException(String message)
	{
		super(message);
	}	
}
