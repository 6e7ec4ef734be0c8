/*
 * Stand-in for the platform's models library: the compound neural model type.
 */
package com.norsavia.models.compoundneural;

import com.norsavia.models.AbstractModel;

public class CompoundNeuralModel extends AbstractModel {
}
