package cson.core;

/**
 * One attachment of a CSON package: its id and its inclusive byte range in the attachment area.
 */
public class BinBlock extends CsonPojo {
	private static final long serialVersionUID = -3084630564452932146L;

	public int id;
	public int start;
	public int end;
}
