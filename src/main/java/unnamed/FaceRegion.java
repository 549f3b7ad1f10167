/*
 * Chooses the extra points ForeheadSource adds.
 */
package unnamed;

public enum FaceRegion {
  OnlyFace, ForeheadOld, Forehead, Forehead_Chin;
}
