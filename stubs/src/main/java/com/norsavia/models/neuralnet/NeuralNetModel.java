/*
 * Stand-in for the platform's models library: the neural network model type.
 */
package com.norsavia.models.neuralnet;

import com.norsavia.models.AbstractModel;

public class NeuralNetModel extends AbstractModel {
}
