package com.ixleza.validation;

import java.util.ArrayList;

/**
 * The problems found while validating the parts of a document.
 */
public class ProblemList extends ArrayList<BaseProblem> {
}
