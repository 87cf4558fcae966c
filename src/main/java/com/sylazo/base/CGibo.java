package com.sylazo.base;

/**
 * One stored game record: a row of the local gibo table (CDBHandler) and the header of the record
 * viewer. Text fields stay null until set; _RE null means no result yet.
 */
public class CGibo
{
	public int    _ID;           // DB key
	public String _TE;           // 제목
	public String _RD;           // 날짜 "yyyy-MM-dd  HH:mm"
	public String _PC;           // 대국장
	public String _TM;           // 기본시간(분)
	public String _LT;           // 초읽기 시간(초)
	public String _LC;           // 초읽기 횟수
	public String _KO;           // 덤(정수)
	public String _RE;           // 대국결과
	public String _PB;           // 흑 이름
	public String _BR;           // 흑 기력
	public String _PW;           // 백 이름
	public String _WR;           // 백 기력
	public String _GK;
	public String _TC;
	public String _GIBO;         // 수순 (CBoard.makeSGF)
	public int    _board_type;   // 0:19x19, 1:13x13, 2:9x9, 3:7x7, 4:5x5
	public int    _handi;        // 접바둑 돌 수
}
