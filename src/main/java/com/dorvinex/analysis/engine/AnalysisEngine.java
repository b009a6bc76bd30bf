/*
 * Empty interface with no methods; UciAnalysis implements it.
 */
package com.dorvinex.analysis.engine;

public interface AnalysisEngine {


}
