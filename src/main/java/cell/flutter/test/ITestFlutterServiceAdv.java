package cell.flutter.test;

import flutter.util.test.DynamicBean1;
import flutter.util.test.TestDynamicBasic;
import flutter.util.test.TestIsolatePojo;

import java.util.List;

/**
 * Second test service for the Dart generator: mixes in the abstract virtual ITestBasicBasic1 and
 * uses the pojos that refer to themselves or to the CsonPojo base.
 */
public interface ITestFlutterServiceAdv extends ITestBasicBasic1 {

	TestDynamicBasic getDynamic(DynamicBean1 bean);

	List<TestIsolatePojo> listIsolate(String filter);
}
