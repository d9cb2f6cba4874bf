package tw.com.velrenia.data;

/**
 * Common superclass of the plain data classes (public fields, no logic).
 */
public class BaseDataModel {
}
