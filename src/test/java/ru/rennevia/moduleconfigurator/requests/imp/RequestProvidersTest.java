/*
 * Drives the request providers from RequestProviderFactory against an in-memory IDataStream that
 * records each frame as spaced hex and answers from a script of replies. The provider's worker
 * thread delivers results to receiver, which fills responses, and reports connection events
 * through callback into events. Tests poll both with timeouts. The expected frames fix the SPI,
 * I2C2 and I2C1 layouts and how each reply is judged: echo mismatches, status replies, short or
 * missing replies. Other tests fix the interface start-up sequence, how service requests overtake
 * queued ones, idle and dispose races on the worker, and RequestQueue's priority order.
 */
package ru.rennevia.moduleconfigurator.requests.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.StringJoiner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import ru.rennevia.moduleconfigurator.R;
import ru.rennevia.moduleconfigurator.byteUtils.UnsignedByteArray;
import ru.rennevia.moduleconfigurator.moduleprofile.ICommand;
import ru.rennevia.moduleconfigurator.moduleprofile.xml.XmlModuleProfileProvider;
import ru.rennevia.moduleconfigurator.requests.CommandRequest;
import ru.rennevia.moduleconfigurator.requests.ReadDataResponse;
import ru.rennevia.moduleconfigurator.requests.ReadValueRequest;
import ru.rennevia.moduleconfigurator.requests.ServiceRequest;
import ru.rennevia.moduleconfigurator.requests.TestConnectionRequest;
import ru.rennevia.moduleconfigurator.requests.WriteValueRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.EResponseType;
import ru.rennevia.moduleconfigurator.requests.interfaces.EServiceRequestType;
import ru.rennevia.moduleconfigurator.requests.interfaces.IDataStream;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequest;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProvider;
import ru.rennevia.moduleconfigurator.requests.interfaces.IRequestProviderCallback;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponse;
import ru.rennevia.moduleconfigurator.requests.interfaces.IResponseReceiver;

/** Frames the providers write and how they judge the replies. */
@RunWith(RobolectricTestRunner.class)
public class RequestProvidersTest {

	/**
	 * Frames in the order the worker sent them, taken by the test thread.
	 */
	private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
	/**
	 * A LinkedList accepts null elements, which stand for "no reply". poll returning null on an
	 * empty list means the same, so an exhausted script also gives no reply. The test thread adds
	 * and the worker polls, so both sides lock on the list.
	 */
	private final LinkedList<byte[]> replies = new LinkedList<>();
	private final BlockingQueue<IResponse> responses = new LinkedBlockingQueue<>();
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
	/**
	 * Ignores the request and queues only the response for the test thread to poll.
	 */
	private final IResponseReceiver receiver = (request, response) -> responses.add(response);
	/**
	 * Read by the worker through IsConnected. The status test sets it to true to see a missing
	 * reply counted as a lost connection.
	 */
	private volatile boolean connected;
	/** When set, the next send blocks on it (after counting down busy). */
	private volatile CountDownLatch hold;
	/**
	 * Counted down only once, so only the first held send in a test can signal it.
	 */
	private final CountDownLatch busy = new CountDownLatch(1);
	/** Runs on the worker each time it runs out of requests, just before it waits. */
	private volatile Runnable onIdle = () -> {};
	/**
	 * Replaced by open and disposed after each test.
	 */
	private IRequestProvider provider;

	/** Records each frame as hex and answers with the next scripted reply (none: null). */
	private final IDataStream stream = new IDataStream() {
		public void dispose() {}
		public boolean IsConnected() { return connected; }
		// The frame is recorded before any hold, so a blocked send already appears in sent. hold
		// is cleared first so only one send blocks, for at most five seconds.
		public UnsignedByteArray SendDataWithResponse(UnsignedByteArray data) throws Exception {
			sent.add(hex(data));
			CountDownLatch h = hold;
			if (h != null) {
				hold = null;
				busy.countDown();
				h.await(5, TimeUnit.SECONDS);
			}
			synchronized (replies) {
				byte[] reply = replies.poll();
				return reply == null ? null : new UnsignedByteArray(reply);
			}
		}
	};

	private final IRequestProviderCallback callback = new IRequestProviderCallback() {
		public void onConnectionLost() { events.add("lost"); }
		public void InitInterfaceSuccess() { events.add("success"); }
		public void InitInterfaceFailed() { events.add("failed"); }
		public void StopProceedRequests() { onIdle.run(); }
		public void StartProceedRequests() {}
	};

	/**
	 * Also called by open, so the worker of a replaced provider is disposed before the next one
	 * starts.
	 */
	@After
	public void tearDown() {
		if (provider != null)
			provider.dispose();
	}

	/**
	 * Old frames are cleared but replies is not, so every scripted reply must be used up before
	 * the next open.
	 */
	private void open(String communicationInterface, int address) throws Exception {
		tearDown();
		sent.clear();
		provider = new RequestProviderFactory().CreateProvider(communicationInterface, stream, (short) address, callback);
	}

	/** Sends one request with one scripted reply, checks the frame written (if given), returns the verdict. */
	private IResponse exchange(IRequest request, String expectedFrame, String reply) throws Exception {
		// The reply is scripted before DoRequest so the worker finds it when it sends.
		script(reply);
		provider.DoRequest(request);
		IResponse response = responses.poll(5, TimeUnit.SECONDS);
		assertNotNull("no response", response);
		// Takes only the first frame, so each exchange must cause exactly one send.
		String frame = sent.poll();
		if (expectedFrame != null)
			assertEquals(expectedFrame, frame);
		return response;
	}

	/**
	 * Checks no frame, only how the reply is classified.
	 */
	private EResponseType verdict(IRequest request, String reply) throws Exception {
		return exchange(request, null, reply).GetResponseType();
	}

	private void script(String... frames) {
		synchronized (replies) {
			for (String f : frames)
				replies.add(f == null ? null : bytes(f));
		}
	}

	private ReadValueRequest read(int register, int length) throws Exception {
		return new ReadValueRequest((short) register, (short) length, receiver);
	}

	/**
	 * The data is given in the order the read test gets back; the providers write it to the stream
	 * reversed.
	 */
	private WriteValueRequest write(int register, String bigEndianData) throws Exception {
		return new WriteValueRequest((short) register, new UnsignedByteArray(bytes(bigEndianData)), receiver);
	}

	/** "Reset alarm memory" of the bundled MK32 profile: Code 05 to register 0x09. */
	private CommandRequest command() throws Exception {
		// The raw profile is parsed again on every call, so each command() gives a new ICommand.
		ICommand command = XmlModuleProfileProvider.ParseValue(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.mk32),
				RuntimeEnvironment.getApplication().getResources()).getCommandByName("ResetAlarmMemory");
		return new CommandRequest(command, receiver);
	}

	/**
	 * Expects two hex digits per byte with single spaces between them. "12 34" has 5 characters,
	 * so (5+1)/3 gives 2 bytes. Values above 7F wrap to negative bytes.
	 */
	static byte[] bytes(String hex) {
		byte[] b = new byte[(hex.length() + 1) / 3];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(hex.substring(3 * i, 3 * i + 2), 16);
		return b;
	}

	/**
	 * Reads the unsigned values, so 0x90 prints as "90", not as a negative number.
	 */
	static String hex(UnsignedByteArray data) {
		StringJoiner j = new StringJoiner(" ");
		for (short s : data.GetUnsignedByteArray())
			j.add(String.format("%02X", s));
		return j.toString();
	}

	@Test
	public void spiFramesTwoByteRegistersAndReversesData() throws Exception {
		open("SPI", 0x32);
		// SPI read frame: 44, module 32, register as two bytes 01 23, length 02, then 01. The
		// reply's data 34 12 comes back as "12 34".
		ReadDataResponse read = (ReadDataResponse) exchange(read(0x123, 2),
				"44 32 01 23 02 01", "44 32 01 23 02 34 12");
		assertEquals(Success, read.GetResponseType());
		assertEquals("12 34", hex(read.Data()));
		// The write carries 12 34 reversed. The reply echoes command, module, register and length,
		// and ends with 00.
		assertEquals(Success, exchange(write(0x123, "12 34"),
				"42 32 01 23 02 34 12 01", "42 32 01 23 02 00").GetResponseType());
		// A command is sent as a one-byte write of its code 05 to register 0x09.
		assertEquals(Success, exchange(command(),
				"42 32 00 09 01 05 01", "42 32 00 09 01 00").GetResponseType());
	}

	@Test
	public void spiRejectsRepliesThatDoNotEchoTheRequest() throws Exception {
		// I2C2 uses the same two-byte register layout as SPI, as the expected frame shows.
		open("I2C2", 0x32);
		ReadValueRequest read = read(0x123, 2);
		// A reply naming module 33 instead of 32 gives a module-address error and no data.
		ReadDataResponse wrongModule = (ReadDataResponse) exchange(read, "44 32 01 23 02 01", "44 33 01 23 02 34 12");
		assertEquals(ErrorResponseModuleAddress, wrongModule.GetResponseType());
		assertNull(wrongModule.Data());
		assertEquals(ErrorResponseRegisterAddress, verdict(read, "44 32 01 24 02 34 12"));
		assertEquals(ErrorResponseCommand, verdict(read, "4C 32 01 23 00"));
		// A reply with a command byte of 42 to a read gives ErrorReceiveCrc, not
		// ErrorResponseCommand as 4C does.
		assertEquals(ErrorReceiveCrc, verdict(read, "42 32 01 23 02 34 12"));

		WriteValueRequest write = write(0x123, "12 34");
		assertEquals(ErrorResponseModuleAddress, verdict(write, "42 33 01 23 02 00"));
		assertEquals(ErrorResponseRegisterAddress, verdict(write, "42 32 00 23 02 00"));
		// Both a length byte of 01 instead of 02 and a final byte of 01 instead of 00 count as
		// ErrorWriteData.
		assertEquals(ErrorWriteData, verdict(write, "42 32 01 23 01 00"));
		assertEquals(ErrorWriteData, verdict(write, "42 32 01 23 02 01"));
		assertEquals(ErrorReceiveCrc, verdict(write, "44 32 01 23 02 00"));
	}

	@Test
	public void i2c1FramesOneByteRegistersAndReversesData() throws Exception {
		open("I2C1", 0x10);
		// I2C1 puts the register in one byte, 11, so frames are one byte shorter than with SPI.
		ReadDataResponse read = (ReadDataResponse) exchange(read(0x11, 2), "44 10 11 02 01", "44 10 11 02 10 0E");
		assertEquals(Success, read.GetResponseType());
		assertEquals("0E 10", hex(read.Data()));
		assertEquals(Success, exchange(write(0x12, "0E 10"),
				"42 10 12 02 10 0E 01", "42 10 12 02 00").GetResponseType());
		assertEquals(Success, exchange(command(),
				"42 10 09 01 05 01", "42 10 09 01 00").GetResponseType());
		// a register beyond one byte cannot be framed: the caller gets the error, nothing is sent
		assertThrows(Exception.class, () -> provider.DoRequest(read(0x100, 1)));
		// The exception is thrown to the caller of DoRequest, so the receiver gets no response.
		assertNull(responses.poll(200, TimeUnit.MILLISECONDS));
		assertTrue(sent.isEmpty());
	}

	@Test
	public void i2c1RejectsRepliesThatDoNotEchoTheRequest() throws Exception {
		open("I2C1", 0x10);
		ReadValueRequest read = read(0x11, 1);
		// The mismatch checks that ran on the two-byte layout repeat here on one-byte registers.
		ReadDataResponse wrongModule = (ReadDataResponse) exchange(read, "44 10 11 01 01", "44 11 11 01 05");
		assertEquals(ErrorResponseModuleAddress, wrongModule.GetResponseType());
		assertNull(wrongModule.Data());
		assertEquals(ErrorResponseRegisterAddress, verdict(read, "44 10 12 01 05"));
		assertEquals(ErrorResponseCommand, verdict(read, "4C 10 11 00"));

		WriteValueRequest write = write(0x12, "0E 10");
		assertEquals(ErrorResponseModuleAddress, verdict(write, "42 11 12 02 00"));
		assertEquals(ErrorResponseRegisterAddress, verdict(write, "42 10 13 02 00"));
		assertEquals(ErrorWriteData, verdict(write, "42 10 12 01 00"));
		assertEquals(ErrorWriteData, verdict(write, "42 10 12 02 01"));
		assertEquals(ErrorReceiveCrc, verdict(write, "44 10 12 02 00"));
	}

	@Test
	public void statusShortAndMissingRepliesAreJudgedBeforeTheFrame() throws Exception {
		open("SPI", 0x32);
		ReadValueRequest read = read(0x123, 2);
		// Indexed by the status byte, so status 0 gives UnknownErrorType and status 1 gives
		// Success.
		EResponseType[] byStatus = {UnknownErrorType, Success, ErrorSendCrc, ErrorRequestAddress,
				ErrorMessageLength, ErrorRequestData, ErrorCommandNotExecuted, ErrorUnknownMode,
				ErrorModuleConfigurationDoesNotExist};
		for (int status = 0; status < byStatus.length; status++)
			assertEquals("status " + status, byStatus[status], verdict(read, String.format("81 32 %02X 00", status)));
		// 0x81 is the lowest status byte; 0x80 is an ordinary (here unknown) command
		assertEquals(ErrorReceiveCrc, verdict(read, "80 32 03 00"));
		// Three bytes are too few for a read reply of two data bytes and give ErrorResponseSize.
		assertEquals(ErrorResponseSize, verdict(read, "44 32 01"));
		// A null reply while the stream reports disconnected gives ErrorEmptyResponseBody and
		// raises no "lost" event.
		assertEquals(ErrorEmptyResponseBody, verdict(read, null));
		assertNull("a null reply on a closed stream is no connection loss", events.poll());

		connected = true;
		assertEquals(ErrorEmptyResponseBody, verdict(read, null));
		// The same null reply while connected also reports the connection lost through the
		// callback.
		assertEquals("lost", events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void initInterfaceStopsSetsModeThenChecksTheModule() throws Exception {
		// Each case lists the interface, the mode byte its second frame sends, and the module
		// address in hex that the final check frame carries.
		String[][] cases = {{"SPI", "24", "32"}, {"I2C2", "22", "20"}, {"I2C1", "20", "10"}};
		for (String[] c : cases) {
			open(c[0], Integer.parseInt(c[2], 16));
			// The three replies answer the stop frame 10 28, the mode frame and the module check
			// 40, in that order.
			script("10 28 01 00", "10 " + c[1] + " 01 00", "40 " + c[2] + " 01 00");
			provider.InitInterface();
			assertEquals(c[0], "success", events.poll(5, TimeUnit.SECONDS));
			assertArrayEquals(c[0], new Object[]{"10 28 01", "10 " + c[1] + " 01", "40 " + c[2] + " 01"}, sent.toArray());
		}
		// a refused mode is not acted on; the module check alone decides
		open("SPI", 0x32);
		// The mode reply starts with 90 and carries 07, yet the check frame is still sent, three
		// frames in all. The check reply carries 03 instead of 01.
		script("10 28 01 00", "90 24 07 00", "40 32 03 00");
		provider.InitInterface();
		assertEquals("failed", events.poll(5, TimeUnit.SECONDS));
		assertEquals(3, sent.size());
		// a reply that is not a check echo fails too
		open("SPI", 0x32);
		// The last reply starts with 10 instead of 40.
		script("10 28 01 00", "10 24 01 00", "10 32 01 00");
		provider.InitInterface();
		assertEquals("failed", events.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void serviceRequestsOvertakePendingRequests() throws Exception {
		open("SPI", 0x32);
		CountDownLatch release = new CountDownLatch(1);
		// The first send blocks, and busy tells the test the worker is inside it, so the next
		// three requests all queue up behind it.
		hold = release;
		provider.DoRequest(read(0x100, 1));
		assertTrue(busy.await(5, TimeUnit.SECONDS));
		provider.DoRequest(read(0x200, 1));
		provider.DoRequest(new TestConnectionRequest(receiver));
		// StopCurrentMode is queued last but is sent second as "10 28 01". The
		// TestConnectionRequest keeps its place after the second read.
		provider.DoRequest(new ServiceRequest(EServiceRequestType.StopCurrentMode, receiver));
		release.countDown();
		// No replies are scripted, so all four end with empty-body responses. The test waits for
		// these so every send has finished before frames are compared.
		for (int i = 0; i < 4; i++)
			assertNotNull(responses.poll(5, TimeUnit.SECONDS));
		assertArrayEquals(new Object[]{"44 32 01 00 01 01", "10 28 01", "44 32 02 00 01 01", "40 32 01"}, sent.toArray());
	}

	@Test
	public void requestOrDisposeWhileTheWorkerGoesIdleIsNotMissed() throws Exception {
		CountDownLatch idle = new CountDownLatch(1), queued = new CountDownLatch(1);
		// Holds the worker inside StopProceedRequests, after it has found no requests, until the
		// test has queued one.
		onIdle = () -> {
			idle.countDown();
			try {
				queued.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		};
		open("SPI", 0x32);
		assertTrue(idle.await(5, TimeUnit.SECONDS));
		provider.DoRequest(read(0x100, 1));
		queued.countDown();
		// Passes only if the worker still picks up the request queued while it was going idle.
		assertNotNull("the request waits for another one to wake the worker", responses.poll(5, TimeUnit.SECONDS));
		assertEquals("44 32 01 00 01 01", sent.poll());

		// An array so the lambda can hand the worker thread back to the test.
		Thread[] worker = new Thread[1];
		CountDownLatch idleAgain = new CountDownLatch(1), disposed = new CountDownLatch(1);
		onIdle = () -> {
			worker[0] = Thread.currentThread();
			idleAgain.countDown();
			try {
				disposed.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException ignored) {
			}
		};
		open("SPI", 0x32);
		assertTrue(idleAgain.await(5, TimeUnit.SECONDS));
		// Disposed while the worker is held going idle; the worker must then end within five
		// seconds rather than wait for more requests.
		provider.dispose();
		disposed.countDown();
		worker[0].join(5000);
		assertFalse("the disposed worker sleeps on", worker[0].isAlive());
	}

	@Test
	public void requestQueueServesTopThenMediumThenLowEachInArrivalOrder() {
		RequestQueue queue = new RequestQueue();
		// The data objects are compared only by identity, so null contents are enough. They are
		// numbered in the order they must come out.
		QueueRequestData[] d = new QueueRequestData[5];
		for (int i = 0; i < d.length; i++)
			d[i] = new QueueRequestData(null, null);
		// Arrival order is low d3, medium d2, top d0, low d4, top d1. Output goes top first, then
		// medium, then low, each group in arrival order: d0, d1, d2, d3, d4.
		queue.PutLowLevelPriority(d[3]);
		queue.PutMediumLevelPriority(d[2]);
		queue.PutTopLevelPriority(d[0]);
		queue.PutLowLevelPriority(d[4]);
		queue.PutTopLevelPriority(d[1]);
		for (QueueRequestData expected : d)
			assertEquals(expected, queue.GetNextRequest());
		assertNull(queue.GetNextRequest());

		queue.PutLowLevelPriority(d[3]);
		queue.PutTopLevelPriority(d[0]);
		// Clear empties every priority level, so nothing is left to take.
		queue.Clear();
		assertNull(queue.GetNextRequest());
	}
}
