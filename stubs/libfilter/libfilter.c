/*
 * Stand-in for the native inspection engine (libfilter.so) that the filters load through JNA.
 * It is not the real engine: it exports only the functions the Java code calls and decides by the
 * plain rules of <root>/conf/policy.conf, read again on every call (see policy.conf beside this).
 * The structs mirror ExportPropertyStruct, RequestInfoStruct, PostInfo and PostFormData field for
 * field, in getFieldOrder order.
 */
#define _GNU_SOURCE
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define DF_ROOT "/usr/local/deepfinder"

typedef struct {
	int nIsRun, nControlFlag, nIsDebug, nBypass;
	char szRealIP[120];
} ExportPropertyStruct;

typedef struct {
	int nUrlLineSize, nCheckResponseChunkData, nProcCommand, nDomainGroupID;
	char cMethod;
	char szDomain[128], szRemoteIP[21], szMethod[16], szFixedURI[2560], szRealFileName[1024];
	char szContentType[256], szRequestURI[4096], szReferer[1024];
	char szRedirPg01[256], szRedirPg02[256], szRedirPg03[256], szRedirArgs[1024];
	int nHttpStatus, nContentSize, nResponseBodySize;
	char *szResponseBody, *szCookie, *szQueryString, *szRawHeader;
	int nHeaderCount;
	char *szHeaderName[100], *szHeaderValue[100];
	char szExHeadName[100], szExHeadValue[500];
} RequestInfoStruct;

typedef struct {
	int nParamCount, nFileCount, nFileSize, nTotalSize;
	char szParamName[1024], szFileName[1024];
} PostFormData;

typedef struct {
	int nStartSec, nStartUSec, nPostAttackCheck, nCurRecvLen;
	char cContentType;
	int nContentSize;
	char szBoundary[256];
	int nBoundarySize;
	char *pPostData;
	int nPostDataSize, nReadCount, nWriteCount;
	PostFormData FormData;
} PostInfo;

/* One policy rule: its keyword, its first argument and the rest of the line. */
typedef struct {
	char key[16], arg[256], rest[1024];
} Rule;

#define MAX_RULES 256

static __thread int body_masked;

static char *trim(char *s)
{
	char *e;
	while (*s == ' ' || *s == '\t') s++;
	e = s + strlen(s);
	while (e > s && (e[-1] == '\n' || e[-1] == '\r' || e[-1] == ' ' || e[-1] == '\t')) *--e = 0;
	return s;
}

/* Reads the policy file into rules; returns how many. */
static int read_policy(Rule *rules)
{
	char line[2048];
	int n = 0;
	FILE *f = fopen(DF_ROOT "/conf/policy.conf", "r");
	if (!f) return 0;
	while (n < MAX_RULES && fgets(line, sizeof line, f)) {
		char *s = trim(line), *sp;
		if (*s == 0 || *s == '#') continue;
		memset(&rules[n], 0, sizeof(Rule));
		sp = strpbrk(s, " \t");
		if (sp) *sp++ = 0; else sp = s + strlen(s);
		snprintf(rules[n].key, sizeof rules[n].key, "%s", s);
		sp = trim(sp);
		snprintf(rules[n].rest, sizeof rules[n].rest, "%s", sp);
		s = strpbrk(sp, " \t");
		if (s) *s++ = 0; else s = sp + strlen(sp);
		snprintf(rules[n].arg, sizeof rules[n].arg, "%s", sp);
		if (!strcmp(rules[n].key, "deny") || !strcmp(rules[n].key, "header"))
			snprintf(rules[n].rest, sizeof rules[n].rest, "%s", trim(s));
		n++;
	}
	fclose(f);
	return n;
}

/* The code of the first deny rule whose text is in any of the inputs, or -1. */
static int deny_code(Rule *rules, int n, const char **in, const size_t *len, int count)
{
	int r, i;
	for (r = 0; r < n; r++) {
		if (strcmp(rules[r].key, "deny") || rules[r].rest[0] == 0) continue;
		for (i = 0; i < count; i++) {
			if (in[i] && memmem(in[i], len[i], rules[r].rest, strlen(rules[r].rest)))
				return atoi(rules[r].arg);
		}
	}
	return -1;
}

static int check(Rule *rules, int n, const char **in, int count)
{
	size_t len[202];
	int i, code;
	for (i = 0; i < count; i++) len[i] = in[i] ? strlen(in[i]) : 0;
	code = deny_code(rules, n, in, len, count);
	return code < 0 ? 1 : code;
}

static void set_pages(RequestInfoStruct *r, Rule *rules, int n)
{
	int i;
	for (i = 0; i < n; i++) {
		if (!strcmp(rules[i].key, "page404")) snprintf(r->szRedirPg01, 256, "%s", rules[i].rest);
		if (!strcmp(rules[i].key, "page500")) snprintf(r->szRedirPg02, 256, "%s", rules[i].rest);
		if (!strcmp(rules[i].key, "redirect")) snprintf(r->szRedirPg03, 256, "%s", rules[i].rest);
	}
}

static void set_headers(RequestInfoStruct *r, Rule *rules, int n)
{
	int i, h = 0;
	memset(r->szExHeadName, 0, sizeof r->szExHeadName);
	memset(r->szExHeadValue, 0, sizeof r->szExHeadValue);
	for (i = 0; i < n && h < 5; i++) {
		if (strcmp(rules[i].key, "header")) continue;
		snprintf(r->szExHeadName + h * 20, 20, "%s", rules[i].arg);
		snprintf(r->szExHeadValue + h * 100, 100, "%s", rules[i].rest);
		h++;
	}
}

int LIBFILTER_WriteFilterLogMsg(const char *msg)
{
	FILE *f = fopen(DF_ROOT "/log/filter.log", "a");
	if (!f) return 0;
	fprintf(f, "%s\n", msg ? msg : "");
	fclose(f);
	return 1;
}

int LIBFILTER_Init(void *a, void *b)
{
	return 1;
}

int LIBFILTER_ThreadStart(int argc)
{
	return 1;
}

int LIBFILTER_GetDefaultProperty(ExportPropertyStruct *p)
{
	Rule rules[MAX_RULES];
	int n = read_policy(rules), i, k = 0;
	memset(p->szRealIP, 0, sizeof p->szRealIP);
	for (i = 0; i < n && k < 3; i++) {
		if (strcmp(rules[i].key, "realip")) continue;
		snprintf(p->szRealIP + k * 40, 40, "%s", rules[i].rest);
		k++;
	}
	p->nIsRun = 1;
	return 1;
}

int LIBFILTER_CheckPolicyOnPreProc(RequestInfoStruct *r)
{
	Rule rules[MAX_RULES];
	const char *in[203];
	int n = read_policy(rules), count = 0, i;
	set_pages(r, rules, n);
	set_headers(r, rules, n);
	in[count++] = r->szRequestURI;
	in[count++] = r->szRemoteIP;
	in[count++] = r->szCookie;
	for (i = 0; i < 100 && r->szHeaderValue[i]; i++) in[count++] = r->szHeaderValue[i];
	return check(rules, n, in, count);
}

int LIBFILTER_CheckPolicyOnPrePost(RequestInfoStruct *r, PostInfo *p)
{
	Rule rules[MAX_RULES];
	const char *in[1];
	int n = read_policy(rules);
	set_pages(r, rules, n);
	in[0] = r->szContentType;
	return check(rules, n, in, 1);
}

int LIBFILTER_CheckPolicyOnPostData(RequestInfoStruct *r, PostInfo *p)
{
	Rule rules[MAX_RULES];
	const char *in[1];
	size_t len[1];
	int n = read_policy(rules), code;
	set_pages(r, rules, n);
	in[0] = p->pPostData;
	len[0] = p->pPostData && p->nPostDataSize > 0 ? strnlen(p->pPostData, p->nPostDataSize) : 0;
	code = deny_code(rules, n, in, len, 1);
	return code < 0 ? 1 : code;
}

int LIBFILTER_CheckPolicyOnSendResponse(RequestInfoStruct *r)
{
	Rule rules[MAX_RULES];
	int n = read_policy(rules), i;
	body_masked = 0;
	set_headers(r, rules, n);
	for (i = 0; i < n && r->szResponseBody; i++) {
		size_t len = strlen(rules[i].rest);
		char *hit = r->szResponseBody;
		if (strcmp(rules[i].key, "mask") || len == 0) continue;
		while ((hit = strstr(hit, rules[i].rest)) != NULL) {
			memset(hit, '*', len);
			hit += len;
			body_masked = 1;
		}
	}
	return 1;
}

int LIBFILTER_CheckPolicyOnSendRawData(RequestInfoStruct *r, int something)
{
	Rule rules[MAX_RULES];
	const char *in[1];
	int n = read_policy(rules), code;
	in[0] = r->szResponseBody;
	code = check(rules, n, in, 1);
	if (code == 1 && body_masked) code = 5;
	body_masked = 0;
	return code;
}
