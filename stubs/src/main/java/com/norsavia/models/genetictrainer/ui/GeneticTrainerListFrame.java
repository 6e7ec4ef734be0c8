/*
 * Plain stand-in for the platform's genetic trainer tool, which cannot be had: an empty window
 * that says what it stands for.
 */
package com.norsavia.models.genetictrainer.ui;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class GeneticTrainerListFrame extends JFrame {
    public GeneticTrainerListFrame() {
        super("Genetic Trainer");
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        getContentPane().add(new JLabel("Genetic trainer tool (stand-in)", JLabel.CENTER));
        setSize(400, 300);
    }
}
