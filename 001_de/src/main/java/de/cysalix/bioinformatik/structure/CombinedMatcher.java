package de.cysalix.bioinformatik.structure;

import java.util.regex.Matcher;

/**
 * Finds the columns where a sequence pattern and a structure pattern of the same row both match,
 * starting at the same column. A hit reaches to the further of the two match ends.
 */
public class CombinedMatcher {

	private Matcher sequenceMatcher;

	private Matcher structureMatcher;

	public CombinedMatcher(Matcher sequenceMatcher, Matcher structureMatcher) {
		this.sequenceMatcher = sequenceMatcher;
		this.structureMatcher = structureMatcher;
	}

	/**
	 * Moves whichever matcher is behind to the start of the other until both start together.
	 * 
	 * @return whether a hit starts at or after from
	 */
	public boolean find(int from) {
		if (!sequenceMatcher.find(from) || !structureMatcher.find(from))
			return false;
		while (sequenceMatcher.start() != structureMatcher.start()) {
			if (sequenceMatcher.start() < structureMatcher.start()) {
				if (!sequenceMatcher.find(structureMatcher.start()))
					return false;
			} else if (!structureMatcher.find(sequenceMatcher.start())) {
				return false;
			}
		}
		return true;
	}

	public int start() {
		return sequenceMatcher.start();
	}

	public int end() {
		return Math.max(sequenceMatcher.end(), structureMatcher.end());
	}
}
